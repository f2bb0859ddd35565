/*
 * Displays an HTML string passed in the arguments under bundle_html_data, using the browser
 * fragment base. After the base view setup it sets the app name as the title and reads the string.
 * Only when the string is non-empty does it configure the web view and load the markup directly
 * instead of from a URL.
 */
package com.gartatia.chain.other;

import android.os.Bundle;
import android.view.View;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.common.util.AppUtils;

public class ProtocolHtmlFragment extends BaseBrowserFragment
{
    String htmlData = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.app_name);
        Bundle extras = getArguments();
        if (extras != null)
        {
            // Without arguments, htmlData keeps its initial null.
            htmlData = extras.getString("bundle_html_data");
        }

        if (!AppUtils.isEmptyString(htmlData))
        {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true); // 允许访问文件
            webView.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
            webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
            webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            webView.requestFocus();
            // loadData takes the markup itself, not an address. The charset in the MIME type makes
            // the web view decode it as UTF-8, and the null encoding means the data is not treated
            // as base64.
            webView.loadData(htmlData, "text/html; charset=UTF-8", null);
        }
    }

    @Override
    protected String getPageName()
    {
        return "Disclaimer_page";
    }
}

/*
 * Shows the disclaimer as a web page inside the browser fragment base. After the base sets up
 * webView, onViewCreated sets a fixed title and configures JavaScript, DOM storage, file access
 * and zoom. It then loads a server page whose full address UrlBuilder builds from a relative path.
 */
package com.gartatia.chain.other;

import android.os.Bundle;
import android.view.View;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.common.config.UrlBuilder;

public class MoreDisclaimerFragment extends BaseBrowserFragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.more_disclaimer);
        setTitleFixed(true);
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
        // The settings above are applied before loadUrl, so the first load already runs with them.
        webView.requestFocus();
        // Only the relative path is given here, so the host that is loaded follows whatever base
        // UrlBuilder is configured with.
        String disclaimerUrl = UrlBuilder.buildUrl("/h5/page/registAgree");
        webView.loadUrl(disclaimerUrl);
    }

    @Override
    protected String getPageName()
    {
        return "Disclaimer_page";
    }
}

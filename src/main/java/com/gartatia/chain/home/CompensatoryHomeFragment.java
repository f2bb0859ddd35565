/*
 * Service tab that shows nine grid cells above an X5WebView loading an H5 page. onCreateView shows
 * a loading dialog, builds the page URL from App.h5url or a fixed base, and loads it. The
 * WebViewClient's onPageFinished then dismisses and clears the dialog. Taps on grid cells 1 to 5,
 * 7 and 8 push an EmptyFragment.
 */
package com.gartatia.chain.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.chain.App;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBannerFragment;
import com.gartatia.chain.base.dialog.LoadingDialog;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.PlaceholderUtils;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.other.EmptyFragment;
import com.gartatia.chain.web.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CompensatoryHomeFragment extends BaseBannerFragment {
    private TextView grid1Text;
    private TextView grid2Text;
    private TextView grid3Text;
    private TextView grid4Text;
    private TextView grid5Text;
    private TextView grid6Text;
    private TextView grid7Text;
    private TextView grid8Text;
    private TextView grid9Text;

    /**
     * This is the view with id loan_container, cast to X5WebView.
     */
    private X5WebView loanWebView;
    private int loanContainerId;
    /**
     * Non-null only while a dialog is showing. Both showLoadingDialog(false) and onPageFinished
     * dismiss it and set it back to null.
     */
    public LoadingDialog loadingDialog;
    public CompensatoryHomeFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compensatory_home, container, false);
        grid1Text = (TextView)view.findViewById(R.id.tv_grid_1);
        grid2Text = (TextView)view.findViewById(R.id.tv_grid_2);
        grid3Text = (TextView)view.findViewById(R.id.tv_grid_3);
        grid4Text = (TextView)view.findViewById(R.id.tv_grid_4);
        grid5Text = (TextView)view.findViewById(R.id.tv_grid_5);
        grid6Text = (TextView)view.findViewById(R.id.tv_grid_6);
        grid7Text = (TextView)view.findViewById(R.id.tv_grid_7);
        grid8Text = (TextView)view.findViewById(R.id.tv_grid_8);
        grid9Text = (TextView)view.findViewById(R.id.tv_grid_9);
        // Shown before loadUrl, so the dialog covers the page load until onPageFinished clears it.
        showLoadingDialog(true);
        loanContainerId = view.findViewById(R.id.loan_container).getId();
        loanWebView = (X5WebView) view.findViewById(R.id.loan_container);
        // The query carries device, version and channel for the page.
        // The bootstart reply's h5url is the page base; the fixed base is the fallback.
        String stringUrl = (TextUtils.isEmpty(App.h5url) ? "https://www.assets-portal.example/asset/#/" : App.h5url) + "zcbkPage?device=android"+"&mei="+PlaceholderUtils.getEmptyString(getActivity())+ "&version=" + AppInfo.getVersionName()
                + "&channel=" + AppInfo.getChannelId();
        loanWebView.loadUrl(stringUrl);
        grid1Text.setOnClickListener(this);
        grid2Text.setOnClickListener(this);
        grid3Text.setOnClickListener(this);
        grid4Text.setOnClickListener(this);
        grid5Text.setOnClickListener(this);
        grid6Text.setOnClickListener(this);
        grid7Text.setOnClickListener(this);
        grid8Text.setOnClickListener(this);
        grid9Text.setOnClickListener(this);
        loanWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Dismisses and clears loadingDialog, so a later showLoadingDialog(true) shows it
                // again.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("服务");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With true, a dialog is created only when none exists, so repeated calls never stack dialogs.
     * With false, any showing dialog is dismissed and cleared.
     */
    protected void showLoadingDialog(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext(), ResourceUtils.getString(R.string.xyb_loading));
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // tv_grid_6 and tv_grid_9 have listeners but no case here, so tapping them does only what
        // super.onClick does.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_grid_1:
            case R.id.tv_grid_2:
            case R.id.tv_grid_3:
            case R.id.tv_grid_4:
            case R.id.tv_grid_5:

            case R.id.tv_grid_7:
            case R.id.tv_grid_8:
                // Each tap adds a new EmptyFragment instance through the base class's addFragment.
                addFragment(new EmptyFragment());
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "page_compensatoryhomefragment";
    }

}

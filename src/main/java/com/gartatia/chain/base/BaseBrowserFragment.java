package com.gartatia.chain.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.web.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 浏览器Fragment: shows one page in an X5 web view under the common title bar. The arguments
 * "url", "page title" and "pagetitlebar_visibility" (default true) set the first page, the title
 * and whether the title bar shows.
 */
public class BaseBrowserFragment extends BaseFragment {

    /**
     * Told the page title each time a page finishes loading.
     */
    public interface TitleListener {
        void onTitleChanged(String title);
    }

    protected X5WebView webView;
    /**
     * The header_step view of the title bar, for pages that report steps.
     */
    protected TextView stepTextView;

    private boolean titleFixed;
    private boolean loadingShown;
    /**
     * True only between a showProgress made by loadUrl and its hideProgress, so the dialog is
     * hidden once for each time it is shown.
     */
    private boolean showingProgress;
    /**
     * Set by clearHistoryOnNextLoad and consumed by the next page that finishes loading.
     */
    private boolean clearHistory;
    /**
     * The url asked for while no web view exists. The arguments' url is used only when this is
     * still null.
     */
    private String pendingUrl;
    private TitleListener titleListener;

    public static BaseBrowserFragment newInstance(String url, String title, String pageName) {
        BaseBrowserFragment fragment = new BaseBrowserFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("page title", title);
        args.putString("page name", pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xyb_fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stepTextView = stepView;
        View closeView = view.findViewById(R.id.header_close);
        closeView.setOnClickListener(this);
        webView = (X5WebView) view.findViewById(R.id.browser_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view.getTitle());
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            if (!args.getBoolean("pagetitlebar_visibility", true)) {
                view.findViewById(R.id.browser_title_bar).setVisibility(View.GONE);
            }
            String title = args.getString("page title");
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }
            // A url passed to loadUrl before the view was created takes precedence over the one in
            // the arguments.
            if (pendingUrl == null) {
                pendingUrl = args.getString("url");
            }
        }
        // A url given before the view existed (or in the arguments) is loaded now.
        if (!TextUtils.isEmpty(pendingUrl)) {
            loadUrl(pendingUrl);
        }
    }

    private void onPageLoaded(String title) {
        if (showingProgress) {
            showingProgress = false;
            hideProgress();
        }
        // Clearing after the new page is in drops the pages before it from the history.
        if (clearHistory) {
            clearHistory = false;
            webView.clearHistory();
        }
        // An empty title still ends the progress and clears the history above, but leaves the
        // title bar, the listener and onModifyStep alone.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (!titleFixed) {
            setTitleText(title);
        }
        if (titleListener != null) {
            titleListener.onTitleChanged(title);
        }
        onModifyStep(title);
    }

    /**
     * Called with each loaded page's title; pages that show steps override it.
     */
    protected void onModifyStep(String title) {
    }

    /**
     * Loads now when the view exists, else when it is created.
     */
    public void loadUrl(String url) {
        if (webView == null) {
            pendingUrl = url;
            return;
        }
        // Cleared so that a recreated view falls back to the arguments' url instead of loading
        // this one again.
        pendingUrl = null;
        // Shown only if not already showing, so repeated loads open one dialog, which onPageLoaded
        // hides.
        if (loadingShown && !showingProgress) {
            showingProgress = true;
            showProgress();
        }
        webView.loadUrl(url);
    }

    /**
     * Loads after 100 ms, giving a fragment that was just shown again time to come up.
     */
    public void loadUrlDelayed(final String url) {
        // Runs on the main thread. If the view is gone by then, loadUrl only stores the url in
        // pendingUrl.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        }, 100);
    }

    /**
     * The next page to finish loading becomes the only entry in the web history.
     */
    public void clearHistoryOnNextLoad() {
        clearHistory = true;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Steps back in the web history first; only a page with no history leaves the fragment.
     */
    @Override
    public void goBack() {
        if (canGoBack()) {
            webView.goBack();
        } else {
            super.goBack();
        }
    }

    /**
     * With a fixed title, page titles no longer replace the title bar text.
     */
    public void setTitleFixed(boolean titleFixed) {
        this.titleFixed = titleFixed;
    }

    /**
     * With loading shown, the loading dialog covers each page until it finishes.
     */
    public void showLoading(boolean show) {
        loadingShown = show;
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hidden here because no onPageFinished can arrive once the web view is destroyed.
        if (showingProgress) {
            showingProgress = false;
            hideProgress();
        }
        stepTextView = null;
        // With webView null, loadUrl stores urls in pendingUrl until the view is created again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected String getPageName() {
        // Null when the fragment has no arguments.
        return getArguments() != null ? getArguments().getString("page name") : null;
    }
}

// Stand-in for Tencent X5's WebViewClient: the page callbacks, fed from android.webkit's by com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }
}

/*
 * Forwards pause and resume to the WebView methods that need API 11; WebViewLifeCycleHelper
 * creates it only after checking for that level.
 */
package com.nordenor.android.sdk.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewHoneycombHelper {
    private final WebView webView;

    public WebViewHoneycombHelper(WebView webView) {
        this.webView = webView;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }
}

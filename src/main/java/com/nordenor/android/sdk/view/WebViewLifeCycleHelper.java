/*
 * Pauses and resumes a WebView along with its host. It does nothing on a null view or below API
 * 11, and otherwise delegates through a fresh WebViewHoneycombHelper on each call.
 */
package com.nordenor.android.sdk.view;

import android.os.Build;
import android.webkit.WebView;

public class WebViewLifeCycleHelper {

    private final WebView webView;

    public WebViewLifeCycleHelper(WebView webView) {
        this.webView = webView;
    }

    public void onPause() {
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new WebViewHoneycombHelper(webView).onPause();
        }
    }

    public void onResume() {
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new WebViewHoneycombHelper(webView).onResume();
        }
    }
}

package com.nordenor.android.sdk.view;

import android.view.View;
import android.webkit.WebView;

import unnamed.ViewAdWrapper;

/**
 * The view of an ad network's banner, as the adapters of com.nordenor.android.sdk.networks hand it
 * to the ad view.
 */
public class ViewWrapper extends ViewAdWrapper {

    public ViewWrapper(View view) {
        super(view);
    }

    @Override
    public WebView getWebView() {
        return super.getWebView();
    }
}

package com.nordenor.android.sdk.view;

import android.webkit.WebView;

public class InterstitialWrapper extends AbstractWrapper {

    private final Object interstitial;

    public InterstitialWrapper(Object interstitialAd) {
        interstitial = interstitialAd;
    }

    public Object getInterstitial() {
        return interstitial;
    }

    public void showAd() {
    }

    @Override
    public WebView getWebView() {
        return interstitial instanceof WebView ? (WebView)interstitial : null;
    }
}

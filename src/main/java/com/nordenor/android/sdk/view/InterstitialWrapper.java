/*
 * Wraps an interstitial ad object of any type for the ProvidedInterstitial base and keeps it to
 * hand back. It is exposed as a WebView only when it is one, and showAd does nothing.
 */
package com.nordenor.android.sdk.view;

import android.webkit.WebView;

import unnamed.ProvidedInterstitial;

public class InterstitialWrapper extends ProvidedInterstitial {

    private final Object interstitial;

    public InterstitialWrapper(Object interstitialAd) {
        super(interstitialAd);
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

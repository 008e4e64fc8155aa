package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Maps banner callbacks for one view onto an anonymous AbstractListener delegate. A load is
 * reported as received straight away, an error is reported with an "Error: " prefix on the SDK
 * message, and a click opens the ad screen.
 */
public class ClientFacebookListener implements AdListener {

    private final AbstractListener delegate = new AbstractListener(AdNetwork.FACEBOOK) {};
    private final AbstractAdClientView adClientView;

    public ClientFacebookListener(final AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        delegate.onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A load counts as success at once, with no separate ready step as in the interstitial
        // listener.
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdClicked(Ad ad) {
        delegate.onShowAdScreen(adClientView);
    }
}

package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Reports interstitial callbacks for one view through a private anonymous AbstractListener rather
 * than by extending it. A load only marks the ad ready, and a click opens the ad screen. Success
 * is reported only when a caller invokes the public onReceivedAd(), which none of the SDK
 * callbacks here triggers.
 */
public class ClientFacebookInterstitialListener implements InterstitialAdListener {

    /**
     * Empty anonymous subclass bound to the FACEBOOK network; every report from this class goes
     * through it.
     */
    private final AbstractListener delegate = new AbstractListener(AdNetwork.FACEBOOK) {};
    private final AbstractAdClientView adClientView;

    public ClientFacebookInterstitialListener(final AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The SDK's message gets an "Error: " prefix.
        delegate.onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        delegate.onLoadedAd(adClientView, true);
    }

    @Override
    public void onAdClicked(Ad ad) {
        delegate.onShowAdScreen(adClientView);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    /**
     * Not an SDK override; code outside this class must call it to report the ad as received.
     */
    public void onReceivedAd() {
        delegate.onReceivedAd(adClientView);
    }
}

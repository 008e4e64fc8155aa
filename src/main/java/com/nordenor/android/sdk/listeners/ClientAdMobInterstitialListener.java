/*
 * Maps AdMob interstitial callbacks for one ad view onto an anonymous AbstractListener delegate. A
 * load reports readiness, a failed load reports not loaded and then a failure, leaving the app
 * counts as a click, and closing notifies the view.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial events. A load makes the interstitial ready; the adapter reports the
 * impression through onReceivedAd() when it shows it.
 */
public class ClientAdMobInterstitialListener extends AdListener {

    private final AbstractListener delegate = new AbstractListener(AdNetwork.AD_MOB) {};
    private final AbstractAdClientView adClientView;
    private final InterstitialAd interstitial;

    public ClientAdMobInterstitialListener(final AbstractAdClientView adClientView, final InterstitialAd interstitial) {
        this.adClientView = adClientView;
        this.interstitial = interstitial;
    }

    @Override
    public void onAdLoaded() {
        // Readiness comes from the interstitial itself rather than assuming a load callback means
        // it can be shown.
        delegate.onLoadedAd(adClientView, interstitial.isLoaded());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The not-loaded report comes first, then the failure, which sends the error statistic and
        // asks the view for its next network.
        delegate.onLoadedAd(adClientView, false);
        delegate.onFailedToReceiveAd(adClientView, "Error code: " + errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        delegate.onShowAdScreen(adClientView);
    }

    @Override
    public void onAdClosed() {
        adClientView.notifyClosed();
    }

    public void onReceivedAd() {
        delegate.onReceivedAd(adClientView);
    }
}

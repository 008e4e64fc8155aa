package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

/**
 * Drives the interstitial lifecycle for one view through AbstractListener. A load, normal or
 * default, marks the ad ready, and showing the ad reports it received. A click opens the ad
 * screen. A failure clears the ready flag before reporting the error. Success is therefore
 * reported at display time, so an ad that loads but is never shown produces no received report.
 */
public class ClientInneractiveInterstitialAdListener extends AbstractListener implements InneractiveInterstitialView.InneractiveInterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public ClientInneractiveInterstitialAdListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.INNERACTIVE);
        this.adClientView = adClientView;
    }

    /**
     * Shared path for both load callbacks; ready is always reported as true here.
     */
    private void onInterstitialAdLoaded(final InneractiveInterstitialView inneractiveInterstitialView) {
        onLoadedAd(adClientView, true);
    }

    @Override
    public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
        onInterstitialAdLoaded(inneractiveInterstitialView);
    }

    @Override
    public void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
        onInterstitialAdLoaded(inneractiveInterstitialView);
    }

    @Override
    public void inneractiveInterstitialFailed(InneractiveInterstitialView inneractiveInterstitialView, InneractiveErrorCode errorCode) {
        // Ready is set false first, then the failure is reported with the code's text, or null
        // when the code is null.
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView, errorCode == null ? null : errorCode.toString());
    }

    @Override
    public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {
        // Success is reported only once the interstitial is on screen.
        onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
        // A click on the shown interstitial opens the ad screen.
        onShowAdScreen(adClientView);
    }

    @Override
    public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
    }

    @Override
    public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {
    }
}

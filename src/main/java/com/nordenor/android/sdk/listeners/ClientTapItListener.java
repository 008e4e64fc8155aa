/*
 * Maps TapIt view callbacks onto the shared listener for one client view. Both click callbacks
 * count as the user opening the ad screen, both end and ready count as a received ad, and ready
 * also marks an interstitial as loaded; errors report a failed load before the failure itself.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.tapit.adview.AdInterstitialView;
import com.tapit.adview.AdViewCore;

public class ClientTapItListener extends AbstractListener implements AdViewCore.OnAdClickListener, AdViewCore.OnAdDownload, AdViewCore.OnInterstitialAdDownload {

    private final AbstractAdClientView adClientView;

    public ClientTapItListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.TAP_IT);
        this.adClientView = adClientView;
    }

    @Override
    public void click(String s) {
        onShowAdScreen(adClientView);
    }

    @Override
    public void begin(AdViewCore adViewCore) {}

    @Override
    public void end(AdViewCore adViewCore) {
        onReceivedAd(adClientView);
    }

    @Override
    public void willLoad(AdViewCore adViewCore) {}

    @Override
    public void ready(AdViewCore adViewCore) {
        onReceivedAd(adClientView);
        // The loaded flag is raised only when the view is in interstitial mode and its stored ad
        // is an AdInterstitialView, so a banner's ready event yields just the received report
        // above.
        if ( adClientView.isInterstitial()
                && adClientView.getInterstitialAd()!=null
                && adClientView.getInterstitialAd() instanceof AdInterstitialView ) {
            onLoadedAd(adClientView, true);
        }
    }

    @Override
    public void willOpen(AdViewCore adViewCore) {}

    @Override
    public void didClose(AdViewCore adViewCore) {}

    @Override
    public void error(AdViewCore adViewCore, String s) {
        // The error string is dropped; the failure goes through the overload without a message.
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void clicked(AdViewCore adViewCore) {
        onShowAdScreen(adClientView);
    }

    @Override
    public void willPresentFullScreen(AdViewCore adViewCore) {}

    @Override
    public void didPresentFullScreen(AdViewCore adViewCore) {}

    @Override
    public void willDismissFullScreen(AdViewCore adViewCore) {}

    @Override
    public void willLeaveApplication(AdViewCore adViewCore) {}
}

/*
 * Reports Vserv interstitial events for one client view. Because it extends the SDK's
 * VservAdListener class, it cannot also extend AbstractListener and instead forwards every report
 * to an anonymous AbstractListener tagged VSERV_SDK.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vserv.android.ads.api.VservAdView;
import com.vserv.android.ads.common.VservAdListener;

public class ClientVservInterstitialListener extends VservAdListener {

    private final AbstractAdClientView adClientView;
    private final AbstractListener delegate = new AbstractListener(AdNetwork.VSERV_SDK) {};

    public ClientVservInterstitialListener(final AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void adViewDidLoadAd(VservAdView adView) {
        // For interstitials a finished load only marks the ad as loaded; the received report comes
        // from onReceivedAd below.
        delegate.onLoadedAd(adClientView, true);
    }

    @Override
    public void didInteractWithAd(VservAdView adView) { delegate.onShowAdScreen(adClientView); }

    @Override
    public VservAdView didFailedToLoadAd(String reason) {
        delegate.onLoadedAd(adClientView, false);
        delegate.onFailedToReceiveAd(adClientView, "Vserv failed to load: "+reason);
        return null;
    }

    @Override
    public VservAdView didFailedToCacheAd(String reason) {
        // A cache failure is neither reported nor answered with a view.
        return null;
    }

    @Override
    public void onReceivedAd() {
        delegate.onReceivedAd(adClientView);
    }
}

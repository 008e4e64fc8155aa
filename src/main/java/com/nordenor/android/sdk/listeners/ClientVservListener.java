/*
 * Banner counterpart of the Vserv interstitial listener: it extends VservAdListener and reports
 * through an anonymous AbstractListener delegate tagged VSERV_SDK.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vserv.android.ads.api.VservAdView;
import com.vserv.android.ads.common.VservAdListener;

public class ClientVservListener extends VservAdListener {

    private final AbstractAdClientView adClientView;
    private final AbstractListener delegate = new AbstractListener(AdNetwork.VSERV_SDK) {};

    public ClientVservListener(final AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    /**
     * For banners a finished load counts directly as a received ad; no loaded flag is reported.
     */
    @Override
    public void adViewDidLoadAd(VservAdView adView) { delegate.onReceivedAd(adClientView); }

    @Override
    public void didInteractWithAd(VservAdView adView) { delegate.onShowAdScreen(adClientView); }

    @Override
    public VservAdView didFailedToLoadAd(String reason) {
        delegate.onFailedToReceiveAd(adClientView, "Vserv failed to load: "+reason);
        return null;
    }

    @Override
    public VservAdView didFailedToCacheAd(String reason) {
        // Cache failures return null without reporting anything, so only load failures reach the
        // client view's failure path.
        return null;
    }
}

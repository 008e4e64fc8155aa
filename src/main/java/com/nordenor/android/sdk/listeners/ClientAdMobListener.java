/*
 * Forwards AdMob banner callbacks for one ad view. A loaded banner counts as received and shown, a
 * failed load reports its numeric error code, and an opened ad counts as a click.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.google.android.gms.ads.AdListener;

/**
 * AdMob banner events. AdListener is a class, so the events go through an AbstractListener
 * delegate.
 */
public class ClientAdMobListener extends AdListener {

    private final AbstractListener delegate = new AbstractListener(AdNetwork.AD_MOB) {};
    private final AbstractAdClientView adClientView;

    public ClientAdMobListener(final AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdLoaded() {
        // For a banner, loading is treated as being shown, so visibility and the impression are
        // handled here.
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        delegate.onFailedToReceiveAd(adClientView, "Error code: " + errorCode);
    }

    @Override
    public void onAdOpened() {
        delegate.onShowAdScreen(adClientView);
    }
}

/*
 * Implements the Advertising.com banner callback on top of AbstractListener for one ad view.
 * Success reveals the banner children and counts the impression, failure or a default-only ad
 * moves to the next network, and leaving the app counts as a click.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.adtech.mobilesdk.view.AdtechBannerView;
import com.adtech.mobilesdk.view.AdtechBannerViewCallback;

/**
 * Advertising.com banner events. The adapter adds the banner hidden; a received ad makes it
 * visible.
 */
public class ClientAdvertisingComListener extends AbstractListener implements AdtechBannerViewCallback {

    private final AbstractAdClientView adClientView;

    public ClientAdvertisingComListener(AbstractAdClientView adClientView) {
        super(AdNetwork.ADVERTISING_COM);
        this.adClientView = adClientView;
    }

    @Override
    public void onAdSuccess() {
        // Every AdtechBannerView child of the ad view is made visible, not only the first one
        // found.
        for (int i = 0; i < adClientView.getChildCount(); i++) {
            if (adClientView.getChildAt(i) instanceof AdtechBannerView) {
                adClientView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        onReceivedAd(adClientView);
    }

    @Override
    public void onAdFailure() {
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onAdDefault() {
        // A default ad is treated as no ad, so the view moves on to its next network.
        onFailedToReceiveAd(adClientView, "Default ad only");
    }

    @Override
    public void onAdLeave() {
        onShowAdScreen(adClientView);
    }
}

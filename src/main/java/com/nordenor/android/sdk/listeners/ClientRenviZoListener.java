/*
 * Adapts the RenviZo MASTAdView request callbacks to AbstractListener for the ad view given at
 * construction. The adView argument of each callback is not used.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.renvizo.android.MASTAdView.MASTAdView;

import unnamed.AdListener;

/**
 * RenviZo banner events: a completed request is a received ad, no ad or a failure a failed one.
 */
public class ClientRenviZoListener extends AbstractListener implements AdListener {

    private final AbstractAdClientView adClientView;

    public ClientRenviZoListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.RENVIZO);
        this.adClientView = adClientView;
    }

    @Override
    public void adRequestCompleted(MASTAdView adView) {
        onReceivedAd(adClientView);
    }

    @Override
    public void adRequestCompletedNoAd(MASTAdView adView) {
        // No ad and a failed request both move to the next network; only their logged and counted
        // messages differ.
        onFailedToReceiveAd(adClientView, "RenviZo: no ad");
    }

    @Override
    public void adRequestFailed(MASTAdView adView) {
        onFailedToReceiveAd(adClientView, "RenviZo: request failed");
    }
}

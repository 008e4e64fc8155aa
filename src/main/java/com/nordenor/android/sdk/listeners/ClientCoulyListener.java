package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.cauly.android.ad.AdListener;

/**
 * Reports an ad SDK's receive and fail callbacks for one view to AbstractListener; interstitial
 * close events are ignored.
 */
public class ClientCoulyListener extends AbstractListener implements AdListener {

    private final AbstractAdClientView adClientView;

    public ClientCoulyListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.CAULY);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onFailedToReceiveAd(final boolean isError) {
        // The isError flag is not passed on; every failure goes to the overload without a message.
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onCloseInterstitialAd() {
    }
}

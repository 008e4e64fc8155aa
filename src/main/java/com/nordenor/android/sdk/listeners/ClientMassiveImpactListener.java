package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.massiveimpact.listener.IMiAdViewListener;

import massiveimpact.android.sdk.AdResponse;

/**
 * Reports an ad SDK's view callbacks for one view. A finished download counts as received, a
 * failed load is reported without a message, and a click opens the ad screen. OnAdLoad itself
 * reports nothing.
 */
public class ClientMassiveImpactListener extends AbstractListener implements IMiAdViewListener {

    private final AbstractAdClientView adClientView;

    public ClientMassiveImpactListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.MASSIVE_IMPACT);
        this.adClientView = adClientView;
    }

    @Override
    public void OnAdLoad(AdResponse adResponse) {
    }

    @Override
    public void OnAdLoadFailed(AdResponse adResponse) {
        // The AdResponse is not inspected; the failure goes to the overload without a message.
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void OnAdDownloaded(AdResponse adResponse) {
        // Success waits for the download callback rather than OnAdLoad.
        onReceivedAd(adClientView);
    }

    @Override
    public void onAdClicked(AdResponse adResponse) {
        onShowAdScreen(adClientView);
    }
}

/*
 * Adapts the interstitial view callback interface to the SDK's listener base class, tagged with
 * the ADVERTISING_COM network, and forwards ad events for one wrapped ad client view to inherited
 * handlers. Dismiss and leave events are ignored.
 */
package com.nordenor.android.sdk.callback;

import android.view.View;

import com.nordenor.android.sdk.listeners.AbstractListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.adtech.mobilesdk.view.AdtechInterstitialView;
import com.adtech.mobilesdk.view.AdtechInterstitialViewCallback;

public class ClientInterstitialAdvertisingComCallback extends AbstractListener implements AdtechInterstitialViewCallback {

    private final AbstractAdClientView adClientView;

    public ClientInterstitialAdvertisingComCallback(AbstractAdClientView adClientView) {
        super(AdNetwork.ADVERTISING_COM);
        this.adClientView = adClientView;
    }

    @Override
    public void onAdDefault() {
        // A default ad goes to the inherited ad-screen handler, not to the received-ad handler.
        onShowAdScreen(adClientView);
    }

    @Override
    public void onAdSuccess() {
        // The received ad is reported first, then the interstitial is shown; the cast fails if
        // getInterstitialAd returns any other view type.
        onReceivedAd(adClientView);
        ((AdtechInterstitialView) adClientView.getInterstitialAd()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailure() {
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onAdDismiss() {
    }

    @Override
    public void onAdLeave() {
    }
}

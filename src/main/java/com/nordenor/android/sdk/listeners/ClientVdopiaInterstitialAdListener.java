/*
 * Forwards Vdopia interstitial callbacks to the shared listener: receipt reports a load whose
 * success is the ad's own ready flag, the ad counts as received only once its screen is presented,
 * and leaving the application counts as opening the ad screen.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vdopia.ads.lw.LVDOAd;
import com.vdopia.ads.lw.LVDOAdListener;
import com.vdopia.ads.lw.LVDOAdRequest;

public class ClientVdopiaInterstitialAdListener extends AbstractListener implements LVDOAdListener {

    private final AbstractAdClientView adClientView;

    public ClientVdopiaInterstitialAdListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.VDOPIA);
        this.adClientView = adClientView;
    }

    public void onReceiveAd(LVDOAd ad) {
        onLoadedAd(adClientView, ad.isReady());
    }

    public void onFailedToReceiveAd(LVDOAd ad, LVDOAdRequest.LVDOErrorCode code) {
        String errMsg = code == null ? null : code.toString();
        // This resolves to the inherited overload taking the client view and a message, not back
        // to this method.
        onFailedToReceiveAd(adClientView, errMsg);
    }

    public void onPresentScreen(LVDOAd ad) {
        onReceivedAd(adClientView);
    }

    public void onDismissScreen(LVDOAd ad) {}

    public void onLeaveApplication(LVDOAd ad) {
        onShowAdScreen(adClientView);
    }
}

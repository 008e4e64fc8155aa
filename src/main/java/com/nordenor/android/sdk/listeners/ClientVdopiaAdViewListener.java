/*
 * Forwards Vdopia banner callbacks to the shared listener: a received ad, a failure carrying the
 * error code's text, and a presented screen as the user opening the ad; dismiss and leave events
 * are ignored.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vdopia.ads.lw.LVDOAd;
import com.vdopia.ads.lw.LVDOAdListener;
import com.vdopia.ads.lw.LVDOAdRequest;

public class ClientVdopiaAdViewListener extends AbstractListener implements LVDOAdListener {

    private final AbstractAdClientView adClientView;

    public ClientVdopiaAdViewListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.VDOPIA);
        this.adClientView = adClientView;
    }

    public void onReceiveAd(LVDOAd ad) {
        onReceivedAd(adClientView);
    }

    public void onFailedToReceiveAd(LVDOAd ad, LVDOAdRequest.LVDOErrorCode code) {
        // A null code is passed on as a null message instead of failing on toString.
        String errMsg = code==null ? null : code.toString();
        onFailedToReceiveAd(adClientView, errMsg);
    }

    public void onPresentScreen(LVDOAd ad) {
        onShowAdScreen(adClientView);
    }

    public void onDismissScreen(LVDOAd ad) {}

    public void onLeaveApplication(LVDOAd ad) {}
}

// Stand-in for the Vdopia lightweight SDK (com.vdopia.ads.lw): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.vdopia.ads.lw;

public interface LVDOAdListener {
    void onReceiveAd(LVDOAd ad);

    void onFailedToReceiveAd(LVDOAd ad, LVDOAdRequest.LVDOErrorCode errorCode);

    void onPresentScreen(LVDOAd ad);

    void onDismissScreen(LVDOAd ad);

    void onLeaveApplication(LVDOAd ad);
}

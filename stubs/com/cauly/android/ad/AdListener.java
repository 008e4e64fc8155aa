// Stand-in for the Cauly SDK (com.cauly.android.ad): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.cauly.android.ad;

public interface AdListener {
    void onReceiveAd();

    void onFailedToReceiveAd(boolean isError);

    void onCloseInterstitialAd();
}

// Stand-in for the InMobi SDK 4.x (com.inmobi): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
    void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode code);

    void onInterstitialLoaded(IMInterstitial interstitial);

    void onShowInterstitialScreen(IMInterstitial interstitial);

    void onDismissInterstitialScreen(IMInterstitial interstitial);

    void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);

    void onLeaveApplication(IMInterstitial interstitial);
}

// Stand-in for the YouAppi SDK (com.youappi.ai.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.youappi.ai.sdk;

import android.content.Context;

import com.youappi.ai.sdk.ads.YAInterstitialAd;
import com.youappi.ai.sdk.ads.YAInterstitialVideoAd;
import com.youappi.ai.sdk.ads.YARewardedVideoAd;
import com.youappi.ai.sdk.logic.Logger;

public final class YouAPPi {
    private static final YouAPPi INSTANCE = new YouAPPi();

    private YouAPPi() {
    }

    public static void init(Context context, String appToken) {
    }

    public static YouAPPi getInstance() {
        return INSTANCE;
    }

    public void setLogListener(Logger.LogListener logListener) {
    }

    public YAInterstitialVideoAd interstitialVideoAd(String adUnitId) {
        return new YAInterstitialVideoAd(adUnitId);
    }

    public YAInterstitialAd interstitialAd(String adUnitId) {
        return new YAInterstitialAd(adUnitId);
    }

    public YARewardedVideoAd rewardedVideoAd(String adUnitId) {
        return new YARewardedVideoAd(adUnitId);
    }
}

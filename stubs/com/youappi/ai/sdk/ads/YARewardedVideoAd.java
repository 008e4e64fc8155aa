// Stand-in for the YouAppi SDK (com.youappi.ai.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.youappi.ai.sdk.ads;

public class YARewardedVideoAd extends YAAd {

    public interface RewardedVideoAdListener extends YAInterstitialVideoAd.InterstitialVideoAdListener {
        void onRewarded(String adUnitId);
    }

    private RewardedVideoAdListener listener;

    public YARewardedVideoAd(String adUnitId) {
        super(adUnitId);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected YAInterstitialAd.InterstitialAdListener listener() {
        return listener;
    }
}

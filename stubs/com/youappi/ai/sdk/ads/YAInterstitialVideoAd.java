// Stand-in for the YouAppi SDK (com.youappi.ai.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.youappi.ai.sdk.ads;

public class YAInterstitialVideoAd extends YAAd {

    public interface InterstitialVideoAdListener extends YAInterstitialAd.InterstitialAdListener {
        void onVideoStart(String adUnitId);

        void onVideoEnd(String adUnitId);
    }

    private InterstitialVideoAdListener listener;

    public YAInterstitialVideoAd(String adUnitId) {
        super(adUnitId);
    }

    public void setInterstitialVideoAdListener(InterstitialVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected YAInterstitialAd.InterstitialAdListener listener() {
        return listener;
    }
}

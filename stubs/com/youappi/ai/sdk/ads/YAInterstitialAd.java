// Stand-in for the YouAppi SDK (com.youappi.ai.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.youappi.ai.sdk.ads;

public class YAInterstitialAd extends YAAd {

    public interface InterstitialAdListener {
        void onLoadSuccess(String adUnitId);

        void onLoadFailure(String adUnitId, YAErrorCode errorCode, Exception e);

        void onShowFailure(String adUnitId, YAErrorCode errorCode, Exception e);

        void onAdStarted(String adUnitId);

        void onAdEnded(String adUnitId);

        void onCardShow(String adUnitId);

        void onCardClose(String adUnitId);

        void onCardClick(String adUnitId);
    }

    private InterstitialAdListener listener;

    public YAInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected InterstitialAdListener listener() {
        return listener;
    }
}

// Stand-in for the MobFox SDK (com.mobfox.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener {
    void onInterstitialLoaded(InterstitialAd interstitial);

    void onInterstitialFailed(InterstitialAd interstitial, Exception e);

    void onInterstitialClosed(InterstitialAd interstitial);

    void onInterstitialFinished();

    void onInterstitialClicked(InterstitialAd interstitial);

    void onInterstitialShown(InterstitialAd interstitial);
}

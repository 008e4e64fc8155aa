package com.nordenor.android.sdk.nativeads;

/**
 * Native ad events an app receives.
 */
public interface ClientNativeAdListener {
    /** The ad loaded (completeLoading: its assets are all there). */
    void onLoadingAd(AdClientNativeAd nativeAd, String message, boolean completeLoading);

    /** The ad was shown and its impression counted. */
    void onReceivedAd(AdClientNativeAd nativeAd, boolean completeLoading);

    void onClickedAd(AdClientNativeAd nativeAd, boolean userInitiated);

    void onFailedToReceiveAd(AdClientNativeAd nativeAd, boolean userInitiated);
}

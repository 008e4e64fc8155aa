// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mopub.mobileads;

import android.app.Activity;

/** Never has a rewarded video; the listener is never called. */
public final class MoPubRewardedVideos {
    private MoPubRewardedVideos() {
    }

    public static void initializeRewardedVideo(Activity activity) {
    }

    public static void loadRewardedVideo(String adUnitId) {
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }

    public static void showRewardedVideo(String adUnitId) {
    }
}

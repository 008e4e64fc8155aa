// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mopub.common;

import android.app.Activity;

import com.mopub.mobileads.MoPubRewardedVideoListener;

public final class MoPub {
    private MoPub() {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
    }
}

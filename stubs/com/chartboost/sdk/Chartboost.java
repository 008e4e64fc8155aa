// Stand-in for the Chartboost SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

/** Caching never fills: the delegate is told NO_AD_FOUND on the main thread. */
public final class Chartboost {
    private static volatile ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setAutoCacheAds(boolean autoCacheAds) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        final ChartboostDelegate current = delegate;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            });
        }
    }

    public static void showInterstitial(String location) {
    }

    public static void cacheRewardedVideo(String location) {
    }

    /**
     * Always false here, whereas Chartboost returns true once a rewarded video is cached for the
     * location. cacheRewardedVideo above never caches anything and never calls the delegate.
     */
    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    public static void showRewardedVideo(String location) {
    }
}

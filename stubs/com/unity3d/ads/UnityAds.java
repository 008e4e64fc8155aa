// Stand-in for the Unity Ads SDK (com.unity3d.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Never initialises: initialize reports INITIALIZE_FAILED on the main thread, and no placement is ever ready. */
public final class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED, SHOW_ERROR
    }

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void setListener(IUnityAdsListener listener) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Unity Ads is not available");
                }
            });
        }
    }

    public static void show(Activity activity, String placementId) {
    }
}

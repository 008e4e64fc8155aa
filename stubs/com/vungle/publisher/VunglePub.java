// Stand-in for the Vungle publisher SDK (com.vungle.publisher): only the members the app calls; it serves no ads and makes no network traffic.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Never initialises: init reports onFailure on the main thread, and no ad is ever playable. */
public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return false;
    }

    public void init(Context context, String appId, String[] placementReferenceIds, final VungleInitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(new IllegalStateException("Vungle is not available"));
                }
            });
        }
    }

    public void clearAndSetEventListeners(VungleAdEventListener... listeners) {
    }

    public void clearEventListeners() {
    }

    public void loadAd(String placementReferenceId) {
    }

    public boolean isAdPlayable(String placementReferenceId) {
        return false;
    }

    public void playAd(String placementReferenceId, AdConfig adConfig) {
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}

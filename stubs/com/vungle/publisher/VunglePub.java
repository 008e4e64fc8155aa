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
        eventListeners.clear();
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

    /** Start of the older SDK: nothing is initialised here. */
    public void init(Context context, String appId) {
    }

    /** Listeners of the older SDK; playAd tells them no ad is available. */
    private final java.util.List<EventListener> eventListeners = new java.util.ArrayList<EventListener>();

    public void addEventListeners(EventListener... listeners) {
        eventListeners.addAll(java.util.Arrays.asList(listeners));
    }

    public void playAd() {
        for (final EventListener listener : new java.util.ArrayList<EventListener>(eventListeners)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdUnavailable("Vungle is not available");
                }
            });
        }
    }
}

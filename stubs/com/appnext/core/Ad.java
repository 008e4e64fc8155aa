// Stand-in for the Appnext SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.appnext.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

/** Base of the full-screen ads. A load never fills: it reports the error "No Ads" on the main thread. */
public abstract class Ad {
    public static final String NO_ADS = "No Ads";

    private OnAdError onAdError;

    protected Ad(Context context, String placementId) {
    }

    public void setCategories(String categories) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        this.onAdError = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
    }

    public void loadAd() {
        final OnAdError callback = onAdError;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.adError(NO_ADS);
                }
            });
        }
    }

    public void showAd() {
    }

    public void destroy() {
        onAdError = null;
    }
}

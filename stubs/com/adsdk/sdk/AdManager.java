// Stand-in for the old MobFox SDK (com.adsdk.sdk): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.adsdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Interstitials that never fill: requestAd reports noAdFound on the main thread. */
public class AdManager {
    private AdListener listener;

    public AdManager(Context context, String publisherId) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdFound();
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    public void release() {
        listener = null;
    }
}

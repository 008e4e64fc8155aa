// Stand-in for the MobFox SDK (com.mobfox.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never fills: each load reports onInterstitialFailed on the main thread. */
public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
    }

    public void load() {
        final InterstitialAdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onInterstitialFailed(InterstitialAd.this, new Exception("no fill"));
                }
            });
        }
    }

    public void show() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}

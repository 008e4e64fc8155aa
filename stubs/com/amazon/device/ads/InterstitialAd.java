// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never fills: each load reports "No ad" on the main thread. */
public class InterstitialAd implements Ad {
    private AdListener listener;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError("No ad"));
                }
            }
        });
        return true;
    }

    public boolean showAd() {
        return false;
    }
}

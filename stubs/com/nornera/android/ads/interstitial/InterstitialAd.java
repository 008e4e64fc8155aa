// Stand-in for the ad classes of the NorneRa (In Loco Media) ads SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.nornera.android.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;

/** An interstitial that never fills: each load reports AdError.NO_FILL on the main thread. */
public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setRequestTimeout(int seconds) {
    }

    public void loadAd(AdRequest adRequest) {
        final InterstitialAdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onAdError(InterstitialAd.this, AdError.NO_FILL);
                }
            });
        }
    }

    public void show() {
    }
}

// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never fills: each load reports onNoAd on the main thread. */
public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private final CustomParams customParams = new CustomParams();
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final InterstitialAdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onNoAd("No ad", InterstitialAd.this);
                }
            });
        }
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}

// Stand-in for the Millennial Media SDK 6 (com.millennialmedia): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never fills: load reports a failure on the main thread. */
public class InterstitialAd {

    public interface InterstitialListener {
        void onLoaded(InterstitialAd interstitialAd);

        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onShown(InterstitialAd interstitialAd);

        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);

        void onExpired(InterstitialAd interstitialAd);
    }

    public static class InterstitialErrorStatus {
        private final String description;

        public InterstitialErrorStatus(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private InterstitialListener listener;

    private InterstitialAd() {
    }

    public static InterstitialAd createInstance(String placementId) {
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, Object metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadFailed(InterstitialAd.this, new InterstitialErrorStatus("NO_FILL"));
                }
            }
        });
    }

    /**
     * Fixed at false, as load never succeeds in this stub; the real SDK reports true once an ad
     * has loaded.
     */
    public boolean isReady() {
        return false;
    }

    public void show(Context context) {
        if (listener != null) {
            listener.onShowFailed(this, new InterstitialErrorStatus("NOT_LOADED"));
        }
    }
}

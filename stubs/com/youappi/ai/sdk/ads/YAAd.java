// Stand-in for the YouAppi SDK (com.youappi.ai.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.youappi.ai.sdk.ads;

import android.os.Handler;
import android.os.Looper;

/** Base of the ads. Nothing is ever available: a load reports onLoadFailure(NO_FILL) on the main thread. */
public abstract class YAAd {
    private final String adUnitId;

    protected YAAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected abstract YAInterstitialAd.InterstitialAdListener listener();

    public void load() {
        final YAInterstitialAd.InterstitialAdListener current = listener();
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onLoadFailure(adUnitId, YAErrorCode.NO_FILL, null);
                }
            });
        }
    }

    public boolean isAvailable() {
        return false;
    }

    public void show() {
    }
}

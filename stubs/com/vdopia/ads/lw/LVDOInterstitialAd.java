// Stand-in for the Vdopia lightweight SDK (com.vdopia.ads.lw): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.vdopia.ads.lw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never fills: loadAd reports NO_FILL on the main thread. */
public class LVDOInterstitialAd implements LVDOAd {
    private LVDOAdListener listener;

    public LVDOInterstitialAd(Context context, String apiKey, LVDOAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(LVDOAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(LVDOInterstitialAd.this, LVDOAdRequest.LVDOErrorCode.NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void destroyView() {
        listener = null;
    }
}

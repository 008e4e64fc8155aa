// Stand-in for the ad classes of the NorneRa (In Loco Media) ads SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.nornera.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner that never fills: each load reports AdError.NO_FILL on the main thread. */
public class AdView extends FrameLayout {
    private AdViewListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setType(AdType type) {
    }

    public void setAdListener(AdViewListener adListener) {
        this.adListener = adListener;
    }

    public void setLoadOnAttach(boolean loadOnAttach) {
    }

    public void loadAd(AdRequest adRequest) {
        final AdViewListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdError(AdView.this, AdError.NO_FILL);
                }
            });
        }
    }

    public void pause(boolean finishing) {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}

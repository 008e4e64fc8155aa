// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/** A banner that never fills: each load reports AdError.NO_FILL on the main thread. */
public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            });
        }
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}

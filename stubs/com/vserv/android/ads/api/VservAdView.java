// Stand-in for the Vserv SDK (com.vserv.android.ads): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.vserv.android.ads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.vserv.android.ads.common.VservAdListener;

/** An ad view that never fills: loadAd and cacheAd report a failure on the main thread. */
public class VservAdView extends FrameLayout {
    public static final int UX_BANNER = 0;
    public static final int UX_INTERSTITIAL = 1;

    private VservAdListener listener;

    public VservAdView(Context context, String zoneId, int uxType) {
        super(context);
    }

    public void setAdListener(VservAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didFailedToLoadAd("No ad");
                }
            }
        });
    }

    public void cacheAd() {
        loadAd();
    }

    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}

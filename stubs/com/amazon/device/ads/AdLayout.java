// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.amazon.device.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/** A banner that never fills: each load reports "No ad" on the main thread. */
public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}

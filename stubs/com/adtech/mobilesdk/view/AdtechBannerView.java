// Stand-in for the adtech mobile SDK (Advertising.com, com.adtech.mobilesdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.adtech.mobilesdk.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.adtech.mobilesdk.configuration.AdtechAdConfiguration;

/** A banner that never fills: load reports a failure on the main thread. */
public class AdtechBannerView extends FrameLayout {
    private AdtechBannerViewCallback callback;

    public AdtechBannerView(Context context) {
        super(context);
    }

    public void setAdConfiguration(AdtechAdConfiguration configuration) {
    }

    public void setViewCallback(AdtechBannerViewCallback callback) {
        this.callback = callback;
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdFailure();
                }
            }
        });
    }

    public void stop() {
    }
}

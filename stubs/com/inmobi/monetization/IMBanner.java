// Stand-in for the InMobi SDK 4.x (com.inmobi): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.inmobi.monetization;

import android.app.Activity;
import android.widget.FrameLayout;

/** A banner that never fills: loadBanner reports NO_FILL on the main thread. */
public class IMBanner extends FrameLayout {
    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int adSize) {
        super(activity);
    }

    public void setRefreshInterval(int interval) {
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerRequestFailed(IMBanner.this, IMErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}

// Stand-in for the Vdopia lightweight SDK (com.vdopia.ads.lw): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.vdopia.ads.lw;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that never fills: loadAd reports NO_FILL on the main thread. */
public class LVDOAdView extends FrameLayout implements LVDOAd {
    private LVDOAdListener listener;

    public LVDOAdView(Context context, String apiKey) {
        super(context);
    }

    public void setAdListener(LVDOAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(LVDOAdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(LVDOAdView.this, LVDOAdRequest.LVDOErrorCode.NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void destroyView() {
        listener = null;
    }
}

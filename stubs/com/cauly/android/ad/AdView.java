// Stand-in for the Cauly SDK (com.cauly.android.ad): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.cauly.android.ad;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that never fills: once it has a listener, it reports that no ad came. */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(final AdListener listener) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (AdView.this.listener != null) {
                    AdView.this.listener.onFailedToReceiveAd(false);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}

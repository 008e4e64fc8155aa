// Stand-in for the old MobFox SDK (com.adsdk.sdk): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.adsdk.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that never fills: loadNextAd reports noAdFound on the main thread. */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context, String publisherId) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdFound();
                }
            }
        });
    }

    public void release() {
        listener = null;
    }
}

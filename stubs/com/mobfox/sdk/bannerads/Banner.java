// Stand-in for the MobFox SDK (com.mobfox.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/** A banner that never fills: each load reports onNoFill on the main thread. */
public class Banner extends RelativeLayout {
    private BannerListener listener;

    public Banner(Context context, int width, int height) {
        super(context);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
    }

    public void load() {
        final BannerListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onNoFill(Banner.this);
                }
            });
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}

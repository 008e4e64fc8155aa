// Stand-in for the StartApp In-App SDK (com.startapp.android.publish): only the members the app calls; it serves no ads and makes no network traffic.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** The banner loads by itself once built; here that load never fills (onFailedToReceiveAd on the main thread). */
public class Banner extends FrameLayout {
    public Banner(Context context, final BannerListener listener) {
        super(context);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            });
        }
    }
}

// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner that never fills: each load reports AdRequestError.NO_FILL on the main thread. */
public class AdView extends FrameLayout {
    private AdEventListener adEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setBlockId(String blockId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void shouldOpenLinksInApp(boolean openLinksInApp) {
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdEventListener listener = adEventListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequestError.NO_FILL);
                }
            });
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adEventListener = null;
    }
}

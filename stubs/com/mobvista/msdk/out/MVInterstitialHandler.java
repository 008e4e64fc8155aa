// Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/** Preloading never fills: onInterstitialLoadFail is reported on the main thread. */
public class MVInterstitialHandler {
    private InterstitialListener listener;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        final InterstitialListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onInterstitialLoadFail("no fill");
                }
            });
        }
    }

    public void show() {
    }
}

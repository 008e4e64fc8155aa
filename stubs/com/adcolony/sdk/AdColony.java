// Stand-in for the AdColony SDK (com.adcolony:sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A request is never filled: onRequestNotFilled is reported on the main thread. */
public final class AdColony {
    private AdColony() {
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            });
        }
        return true;
    }
}

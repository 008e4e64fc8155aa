// Stand-in for the Tapjoy SDK (com.tapjoy): only the members the app calls; it serves no ads and makes no network traffic.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/** Never connects: connect reports onConnectFailure on the main thread. */
public final class Tapjoy {
    private Tapjoy() {
    }

    public static void setActivity(Activity activity) {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    public static boolean isConnected() {
        return false;
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                                  final TJConnectListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectFailure();
                }
            });
        }
        return false;
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void onActivityStart(Activity activity) {
    }
}

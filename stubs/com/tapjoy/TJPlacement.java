// Stand-in for the Tapjoy SDK (com.tapjoy): only the members the app calls; it serves no ads and makes no network traffic.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

/** A placement that never has content: a request reports onRequestFailure on the main thread. */
public class TJPlacement {
    private final TJPlacementListener listener;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
    }

    public void requestContent() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailure(TJPlacement.this, new TJError(0, "No content available"));
                }
            });
        }
    }

    public void showContent() {
    }
}

// Stand-in for the StartApp In-App SDK (com.startapp.android.publish): only the members the app calls; it serves no ads and makes no network traffic.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/** Base of the loadable ads. Nothing ever loads: the listener is told onFailedToReceiveAd. */
public abstract class Ad {
    private String errorMessage;

    protected Ad(Context context) {
    }

    public boolean isReady() {
        return false;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void reportNoFill(final AdEventListener listener) {
        errorMessage = "No ad available";
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToReceiveAd(Ad.this);
                }
            });
        }
    }
}

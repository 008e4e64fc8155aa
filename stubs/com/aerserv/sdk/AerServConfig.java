// Stand-in for the AerServ SDK (com.aerserv.sdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class AerServConfig {
    private AerServEventListener eventListener;

    public AerServConfig(Context context, String placement) {
    }

    public AerServConfig setPreload(boolean preload) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /** No ad is ever loaded: the listener hears AD_FAILED on the main thread. */
    void failLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onAerServEvent(AerServEvent.AD_FAILED, Collections.<Object>singletonList("No ad"));
                }
            }
        });
    }
}

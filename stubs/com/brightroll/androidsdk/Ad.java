// Stand-in for the BrightRoll SDK (com.brightroll.androidsdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.brightroll.androidsdk;

import android.os.Handler;
import android.os.Looper;

/** A video ad that never fills: fetch reports failure on the main thread. */
public class Ad {
    private AdDelegate delegate;
    private AsyncHttpRequest request;

    public void setDelegate(AdDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSitePlacementId(int sitePlacementId) {
    }

    public void fetch() {
        request = new AsyncHttpRequest("No ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.adFetchFailed(Ad.this);
                }
            }
        });
    }

    public void show() {
    }
}

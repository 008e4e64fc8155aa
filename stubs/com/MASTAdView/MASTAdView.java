// Stand-in for the mOcean/Mojiva MAST SDK 2.x (com.MASTAdView): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.MASTAdView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An ad view that never fills: update reports a download error on the main thread. */
public class MASTAdView extends FrameLayout {
    private final MASTAdDelegate adDelegate = new MASTAdDelegate();

    public MASTAdView(Context context) {
        super(context);
    }

    public MASTAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MASTAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MASTAdView(Context context, Integer siteId, Integer zoneId) {
        super(context);
    }

    public MASTAdView(Context context, Integer siteId, Integer zoneId, boolean useHttps) {
        super(context);
    }

    public MASTAdDelegate getAdDelegate() {
        return adDelegate;
    }

    public void update() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adDelegate.getAdDownloadHandler() != null) {
                    adDelegate.getAdDownloadHandler().onDownloadError(MASTAdView.this, "No ad");
                }
            }
        });
    }
}

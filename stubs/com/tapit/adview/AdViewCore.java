// Stand-in for the TapIt SDK (com.tapit.adview): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.tapit.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Base of the TapIt ad views; a load never fills and reports an error on the main thread. */
public class AdViewCore extends FrameLayout {

    public interface OnAdClickListener {
        void click(String url);
    }

    public interface OnAdDownload {
        void begin(AdViewCore adView);

        void end(AdViewCore adView);

        void error(AdViewCore adView, String error);

        void clicked(AdViewCore adView);

        void willPresentFullScreen(AdViewCore adView);

        void didPresentFullScreen(AdViewCore adView);

        void willDismissFullScreen(AdViewCore adView);

        void willLeaveApplication(AdViewCore adView);
    }

    public interface OnInterstitialAdDownload {
        void willLoad(AdViewCore adView);

        void ready(AdViewCore adView);

        void willOpen(AdViewCore adView);

        void didClose(AdViewCore adView);

        void error(AdViewCore adView, String error);
    }

    private OnAdDownload onAdDownload;
    private OnInterstitialAdDownload onInterstitialAdDownload;

    public AdViewCore(Context context, String zoneId) {
        super(context);
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
    }

    public void setOnAdDownload(OnAdDownload listener) {
        onAdDownload = listener;
    }

    public void setOnInterstitialAdDownload(OnInterstitialAdDownload listener) {
        onInterstitialAdDownload = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onAdDownload != null) {
                    onAdDownload.error(AdViewCore.this, "No ad");
                }
                if (onInterstitialAdDownload != null) {
                    onInterstitialAdDownload.error(AdViewCore.this, "No ad");
                }
            }
        });
    }
}

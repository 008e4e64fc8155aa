// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.layouts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Base of the layouts. A load never fills: onPNLayoutLoadFail is reported on the main thread. */
public abstract class PNLayout {

    public interface LoadListener {
        void onPNLayoutLoadFinish(PNLayout layout);

        void onPNLayoutLoadFail(PNLayout layout, Exception exception);
    }

    public interface TrackListener {
        void onPNLayoutTrackImpression(PNLayout layout);

        void onPNLayoutTrackClick(PNLayout layout);
    }

    private LoadListener loadListener;

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public void setTrackListener(TrackListener listener) {
    }

    public void load(Context context, String appToken, String placementName) {
        final LoadListener listener = loadListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPNLayoutLoadFail(PNLayout.this, new Exception("no fill"));
                }
            });
        }
    }
}

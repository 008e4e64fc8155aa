// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A request that never fills: it reports onPNRequestLoadFail on the main thread. */
public class PNRequest {

    public interface Listener {
        void onPNRequestLoadFinish(PNRequest request, PNAdModel ad);

        void onPNRequestLoadFail(PNRequest request, Exception exception);
    }

    public void start(Context context, String appToken, String placementName, final Listener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPNRequestLoadFail(PNRequest.this, new Exception("no fill"));
                }
            });
        }
    }
}

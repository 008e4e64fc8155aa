// Stand-in for the Airpush SDK (publisher package com.znhf.vxpn203683): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.znhf.vxpn203683;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Interstitials that never fill: each start tells the current listener there is no ad. */
public class Main {

    public Main(Activity activity) {
    }

    public void startInterstitialAd(AdConfig.AdType adType) {
        noAd();
    }

    public void start360BannerAd(Activity activity) {
        noAd();
    }

    public void remove360BannerAd(Activity activity) {
    }

    private static void noAd() {
        final AdListener listener = AdConfig.getAdListener();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdListener();
                }
            }
        });
    }
}

// Stand-in for the Airpush SDK (publisher package com.znhf.vxpn203683): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.znhf.vxpn203683;

import android.app.Activity;
import android.widget.FrameLayout;

/** A banner that never fills: loadAd tells the current listener there is no ad. */
public class AdView extends FrameLayout {

    public AdView(Activity activity) {
        super(activity);
    }

    public void setBannerType(String bannerType) {
    }

    public void setPlacementType(String placementType) {
    }

    public void showMRinInApp(boolean show) {
    }

    public void loadAd() {
        final AdListener listener = AdConfig.getAdListener();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdListener();
                }
            }
        });
    }
}

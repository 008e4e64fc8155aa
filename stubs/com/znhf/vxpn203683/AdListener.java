// Stand-in for the Airpush SDK (publisher package com.znhf.vxpn203683): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.znhf.vxpn203683;

public interface AdListener {
    void onAdCached(AdConfig.AdType adType);

    void onAdLoadingListener();

    void onAdLoadedListener();

    void noAdListener();

    void onAdExpandedListner();

    void onAdClickedListener();

    void onAdClosed();

    void onAdShowing();

    void onCloseListener();

    void onAdError(String error);

    void onIntegrationError(String error);
}

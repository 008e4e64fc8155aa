// Stand-in for the Vserv SDK (com.vserv.android.ads): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.vserv.android.ads.common;

import com.vserv.android.ads.api.VservAdView;

public abstract class VservAdListener {
    public void adViewDidLoadAd(VservAdView adView) {
    }

    public void didInteractWithAd(VservAdView adView) {
    }

    public VservAdView didFailedToLoadAd(String reason) {
        return null;
    }

    public VservAdView didFailedToCacheAd(String reason) {
        return null;
    }

    public void onReceivedAd() {
    }
}

// Stand-in for the ad classes of the NorneRa (In Loco Media) ads SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.nornera.android.ads;

public abstract class AdViewListener {
    public void onAdViewReady(AdView adView) {
    }

    public void onAdLeftApplication(AdView adView) {
    }

    public void onAdError(AdView adView, AdError adError) {
    }
}

// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}

// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}

// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}

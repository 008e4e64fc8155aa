// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService();
    }
}

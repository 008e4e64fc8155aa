// Stand-in for the StartApp In-App SDK (com.startapp.android.publish): only the members the app calls; it serves no ads and makes no network traffic.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Activity activity, String appId, SDKAdPreferences preferences, boolean returnAds) {
    }
}

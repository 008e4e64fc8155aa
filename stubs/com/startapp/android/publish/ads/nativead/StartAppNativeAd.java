// Stand-in for the StartApp In-App SDK (com.startapp.android.publish): only the members the app calls; it serves no ads and makes no network traffic.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public class StartAppNativeAd extends Ad {
    public StartAppNativeAd(Context context) {
        super(context);
    }

    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        reportNoFill(listener);
    }

    public List<NativeAdDetails> getNativeAds() {
        return new ArrayList<>();
    }
}

// Stand-in for the Appnext SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {
    public Interstitial(Context context, String placementId) {
        super(context, placementId);
    }
}

// Stand-in for the VideMob SDK (com.cydersoft.sdk): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.cydersoft.sdk;

import android.content.Context;

/** Never has an ad: one can be shown at the earliest in Long.MAX_VALUE ms. */
public class ShowAdManagerSDK {
    public static long whenAdCouldBeShown(Context context) {
        return Long.MAX_VALUE;
    }

    public static void showAd(Context context, String publisherId) {
    }
}

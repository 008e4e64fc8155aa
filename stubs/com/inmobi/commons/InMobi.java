// Stand-in for the InMobi SDK 4.x (com.inmobi): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {
    public static void initialize(Context context, String appId) {
    }
}

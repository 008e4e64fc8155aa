// Stand-in for the BrightRoll SDK (com.brightroll.androidsdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.brightroll.androidsdk;

import android.content.Context;

public class RTB {
    public static void init(Context context) {
    }
}

// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.core;

import android.content.Context;

import net.pubnative.sdk.core.request.PNAdTargetingModel;

public final class Pubnative {
    private Pubnative() {
    }

    public static void init(Context context, String appToken) {
    }

    public static void setCoppaMode(boolean enabled) {
    }

    public static void setTargeting(PNAdTargetingModel targeting) {
    }
}

// Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobvista.msdk.out;

import android.app.Activity;

/** Never loads a video; the listener is never called. */
public class MVRewardVideoHandler {
    public MVRewardVideoHandler(Activity activity, String unitId) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
    }

    public void load() {
    }

    public boolean isReady() {
        return false;
    }

    public void show(String unitId) {
    }

    public void clearVideoCache() {
    }
}

// Stand-in for the Appnext SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends Ad {
    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
    }

    public boolean isAdLoaded() {
        return false;
    }
}

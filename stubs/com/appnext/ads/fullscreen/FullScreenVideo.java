// Stand-in for the Appnext SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;

public class FullScreenVideo extends Ad {
    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }
}

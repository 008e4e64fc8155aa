// Stand-in for the StartApp In-App SDK (com.startapp.android.publish): only the members the app calls; it serves no ads and makes no network traffic.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

public class NativeAdDetails {
    public enum CampaignAction {
        OPEN_MARKET, LAUNCH_APP
    }

    public String getImageUrl() {
        return null;
    }

    public String getSecondaryImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getCategory() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public float getRating() {
        return 0;
    }

    public CampaignAction getCampaignAction() {
        return CampaignAction.OPEN_MARKET;
    }

    public void sendClick(Context context) {
    }

    public void sendImpression(Context context) {
    }
}

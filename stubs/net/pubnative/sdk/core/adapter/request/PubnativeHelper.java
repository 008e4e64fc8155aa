// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.core.adapter.request;

import android.view.View;

import net.pubnative.sdk.core.request.PNAdModel;

/** Holds the loaded ad model; this stand-in's models carry no content. */
public class PubnativeHelper {
    private PNAdModel adModel;

    public void setAdModel(PNAdModel adModel) {
        this.adModel = adModel;
    }

    public PNAdModel getAdModel() {
        return adModel;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getBannerUrl() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public float getStarRating() {
        return 0;
    }

    public String getContentInfoImageUrl() {
        return null;
    }

    public String getContentInfoClickUrl() {
        return null;
    }

    public void startTracking(View view) {
    }

    public void stopTracking() {
    }
}

// Stand-in for Google Play services analytics (com.google.android.gms.analytics.Tracker); not a served library.
// Nothing is sent anywhere: hits are only written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", trackingId + " " + (screenName == null ? "" : screenName + " ") + params);
    }
}

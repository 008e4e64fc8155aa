// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads;

import android.location.Location;

import java.util.List;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder withLocation(Location location) {
            return this;
        }

        public Builder withContextQuery(String contextQuery) {
            return this;
        }

        public Builder withContextTags(List<String> contextTags) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

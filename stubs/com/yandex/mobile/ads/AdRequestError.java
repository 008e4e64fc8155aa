// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads;

public class AdRequestError {
    public static final AdRequestError NO_FILL = new AdRequestError("Ad request completed successfully, but there are no ads available.");

    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

// Stand-in for the Airpush SDK (publisher package com.znhf.vxpn203683): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.znhf.vxpn203683;

/** Global settings; the listener set last hears the ads' events. */
public class AdConfig {

    public enum AdType {
        smartwall, appwall, video, overlay, interstitial
    }

    private static AdListener adListener;

    static AdListener getAdListener() {
        return adListener;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void setCachingEnabled(boolean enabled) {
    }

    public static void setAppId(int appId) {
    }

    public static void setApiKey(String apiKey) {
    }

    public static void setPlacementId(int placementId) {
    }
}

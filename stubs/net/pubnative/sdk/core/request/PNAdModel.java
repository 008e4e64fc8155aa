// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.core.request;

public class PNAdModel {

    public interface Listener {
        void onPNAdImpression(PNAdModel model);

        void onPNAdClick(PNAdModel model);
    }

    public void setListener(Listener listener) {
    }
}

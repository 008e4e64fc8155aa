// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.layouts;

public class PNLargeLayout extends PNLayout {

    public interface ViewListener {
        void onPNLayoutViewShown(PNLayout layout);

        void onPNLayoutViewHidden(PNLayout layout);
    }

    public void setViewListener(ViewListener listener) {
    }

    public void show() {
    }
}

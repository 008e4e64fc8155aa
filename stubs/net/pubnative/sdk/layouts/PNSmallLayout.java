// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.layouts;

import android.content.Context;

public class PNSmallLayout extends PNLayout {
    /** There is a view only after a load finished, which never happens here. */
    public PNSmallLayoutView getView(Context context) {
        return null;
    }

    public void startTrackingView() {
    }

    public void stopTrackingView() {
    }
}

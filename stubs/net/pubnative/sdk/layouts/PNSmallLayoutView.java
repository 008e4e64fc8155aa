// Stand-in for the Pubnative SDK (net.pubnative.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package net.pubnative.sdk.layouts;

import android.content.Context;
import android.widget.RelativeLayout;

public class PNSmallLayoutView extends RelativeLayout {
    public PNSmallLayoutView(Context context) {
        super(context);
    }
}

// Stand-in for the TapIt SDK (com.tapit.adview): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.tapit.adview;

import android.content.Context;

public class AdView extends AdViewCore {
    public AdView(Context context, String zoneId) {
        super(context, zoneId);
    }
}

// Stand-in for the adtech mobile SDK (Advertising.com, com.adtech.mobilesdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.adtech.mobilesdk.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdtechInterstitialView extends FrameLayout {
    public AdtechInterstitialView(Context context) {
        super(context);
    }
}

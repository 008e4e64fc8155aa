// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setIconView(ImageView view) {
    }

    public void setImageView(ImageView view) {
    }

    public void setTitleView(TextView view) {
    }

    public void setBodyView(TextView view) {
    }

    public void setCallToActionView(Button view) {
    }

    public void setAgeView(TextView view) {
    }

    public void setSponsoredView(TextView view) {
    }

    public void setWarningView(TextView view) {
    }
}

package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container of a native ad: it shows the app's content view, or the view an ad network wraps it in.
 */
public class AdClientNativeAdView extends FrameLayout {

    private final View contentView;

    public AdClientNativeAdView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        addView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Shows the network's view (which holds the content view), or the content view itself for null.
     */
    public void setCurrentSupportView(View supportView) {
        removeAllViews();
        View shown = supportView != null ? supportView : contentView;
        if (shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        addView(shown);
    }
}

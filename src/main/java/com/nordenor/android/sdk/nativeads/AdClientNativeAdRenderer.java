/*
 * Inflates the binder's layout into an AdClientNativeAdView and finds asset and clickable views in
 * that content view by the ids the binder holds. Lookups only find views when the inflated layout
 * contains those ids.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the app's layout for native ads and finds its asset and clickable views through the
 * binder.
 */
public class AdClientNativeAdRenderer {

    private final AdClientNativeAdBinder binder;

    public AdClientNativeAdRenderer(AdClientNativeAdBinder binder) {
        this.binder = binder;
    }

    public AdClientNativeAdBinder getBinder() {
        return binder;
    }

    public AdClientNativeAdView createView(Context context) {
        // Inflating with a null root gives a view with no parent, which the container then adds as
        // its child.
        return new AdClientNativeAdView(context, LayoutInflater.from(context).inflate(binder.getLayoutId(), null));
    }

    /** The view showing the asset, or null. */
    public View getViewByKey(AdClientNativeAdView view, String asset) {
        int id = binder.getViewIdByAsset(asset);
        // 0 is the binder's value for an unbound asset, so it maps to null without a lookup.
        return id == 0 ? null : view.getContentView().findViewById(id);
    }

    public List<View> getClickableViews(AdClientNativeAdView view) {
        List<View> result = new ArrayList<View>();
        // The order follows the binder's set, and ids missing from the layout are skipped, so the
        // list can be shorter than the binder's set.
        for (Integer id : binder.getClickableViewIds()) {
            View clickable = view.getContentView().findViewById(id);
            if (clickable != null) {
                result.add(clickable);
            }
        }
        return result;
    }

    public void setOnClickListener(AdClientNativeAdView view, View.OnClickListener listener) {
        for (View clickable : getClickableViews(view)) {
            clickable.setOnClickListener(listener);
        }
    }
}

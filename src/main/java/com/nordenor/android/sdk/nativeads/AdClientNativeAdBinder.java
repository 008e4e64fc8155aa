package com.nordenor.android.sdk.nativeads;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ties the asset names of a native ad (title_asset, description_asset, ...) to the view ids of the
 * app's layout, and names the views that take clicks.
 */
public class AdClientNativeAdBinder {

    private final int layoutId;
    private final Map<String, Integer> assetViewIds = new HashMap<String, Integer>();
    private final Set<Integer> clickableViewIds = new HashSet<Integer>();

    public AdClientNativeAdBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public AdClientNativeAdBinder bindAsset(String asset, int viewId) {
        assetViewIds.put(asset, viewId);
        return this;
    }

    public AdClientNativeAdBinder addClickableView(int viewId) {
        clickableViewIds.add(viewId);
        return this;
    }

    /** The view id of the asset, 0 when it is not bound. */
    public int getViewIdByAsset(String asset) {
        Integer id = assetViewIds.get(asset);
        return id != null ? id : 0;
    }

    /** The view id of the asset, null when it is not bound. */
    public Integer getAssetId(String asset) {
        return assetViewIds.get(asset);
    }

    public Collection<Integer> getClickableViewIds() {
        return clickableViewIds;
    }
}

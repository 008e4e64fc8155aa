/*
 * Wraps a native ad's content view and finds the subview for each known asset name through the
 * binder's view ids, so callers can fetch views by asset key. from builds a holder, also captures
 * the sponsored text already in the layout, and returns the shared EMPTY holder on a
 * ClassCastException. getClickableViews walks the view tree to list views that should take clicks.
 * It leaves out the sponsored and privacy-icon subtrees and narrows the list to the binder's
 * clickable ids when any of them match.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenor.android.sdk.nativeads.AdClientNativeAdBinder;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper for a View and its subviews that represents a native ad view.
 */
public class NativeAdViewHolder {
    /**
     * Shared fallback holder: its rootView is null and it holds no views, so getView returns null
     * for every key and getClickableViews returns an empty list.
     */
    static final NativeAdViewHolder EMPTY = new NativeAdViewHolder();

    public View rootView;
    @SuppressWarnings("unused")
    public String sponsoredText;

    @SuppressWarnings("CanBeFinal")
    private Map<String, View> viewsByKey = new HashMap<>();

    private NativeAdViewHolder() {
        viewsByKey = new HashMap<>();
    }

    @NonNull
    public static NativeAdViewHolder from(@NonNull final AdClientNativeAdView adClientNativeAdView, @NonNull final AdClientNativeAdBinder adClientNativeAdBinder) {
        final NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder();

        nativeAdViewHolder.rootView = adClientNativeAdView.getContentView();

        try {
            // When findViewById finds no view, null is stored under the key, so getView later
            // returns null for that asset instead of failing.
            nativeAdViewHolder.putView("title_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("title_asset")));
            nativeAdViewHolder.putView("subtitle_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("subtitle_asset")));
            nativeAdViewHolder.putView("description_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("description_asset")));
            nativeAdViewHolder.putView("sponsored_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("sponsored_asset")));
            nativeAdViewHolder.putView("age_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("age_asset")));
            nativeAdViewHolder.putView("warning_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("warning_asset")));
            nativeAdViewHolder.putView("cta_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("cta_asset")));
            nativeAdViewHolder.putView("rating_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("rating_asset")));
            nativeAdViewHolder.putView("main_img", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("main_img")));
            nativeAdViewHolder.putView("icon_img", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("icon_img")));
            nativeAdViewHolder.putView("privacy_icon_img_asset", nativeAdViewHolder.rootView.findViewById(adClientNativeAdBinder.getViewIdByAsset("privacy_icon_img_asset")));

            final View val = nativeAdViewHolder.getView("sponsored_asset");

            // Reads the sponsored label already in the layout; if that view is missing or not a
            // TextView, sponsoredText stays null.
            if (val != null && val instanceof TextView) {
                nativeAdViewHolder.sponsoredText = ((TextView) val).getText().toString();
            }
        } catch (final ClassCastException exception) {
            // A ClassCastException in any lookup drops the partly built holder and returns EMPTY.
            AdClientLog.w("AdClientSDK", "Could not cast from id in ViewBinder to expected View type", exception);

            return EMPTY;
        }

        return nativeAdViewHolder;
    }

    private void putView(final String assetName, final View view) {
        viewsByKey.put(assetName, view);
    }

    public View getView(final String assetName) {
        // A null key returns null without touching the map.
        return assetName != null ? viewsByKey.get(assetName) : null;
    }

    public List<View> getClickableViews(final AdClientNativeAdBinder adClientNativeAdBinder) {
        // The ids of the sponsored and privacy-icon assets are excluded, which also drops all of
        // their children from the walk.
        final List<Integer> excludingIds = new ArrayList<>();
        excludingIds.add(adClientNativeAdBinder.getAssetId("sponsored_asset"));
        excludingIds.add(adClientNativeAdBinder.getAssetId("privacy_icon_img_asset"));

        final List<View> allClickableViews = collectClickableViews(rootView, excludingIds);

        // With a non-empty clickable-id list, only collected views with a positive id in that list
        // are kept, and if none match the full list is returned. Example: ids {5} with collected
        // views 5, 7 and -1 gives just view 5; ids {9} gives all three.
        if (adClientNativeAdBinder.getClickableViewIds() != null && adClientNativeAdBinder.getClickableViewIds().size() > 0) {
            final List<View> list = new ArrayList<>();
            for (final View v : allClickableViews) {
                if (v != null && v.getId() > 0 && adClientNativeAdBinder.getClickableViewIds().contains(v.getId())) {
                    list.add(v);
                }
            }

            return list.size() > 0 ? list : allClickableViews;
        } else {
            return allClickableViews;
        }
    }

    /**
     * Depth-first, pre-order walk: each view is added before its children, and a view whose id is
     * excluded is skipped along with its whole subtree. A non-null, non-excluded root is always in
     * the result.
     */
    private List<View> collectClickableViews(final View view, final List<Integer> excludingIds) {
        final List<View> items = new ArrayList<>();
        if (view != null) {
            final Integer id = view.getId();

            if (excludingIds == null || !excludingIds.contains(id)) {
                items.add(view);

                if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        final View v = ((ViewGroup) view).getChildAt(i);
                        items.addAll(collectClickableViews(v, excludingIds));
                    }
                }
            }
        }

        return items;
    }
}

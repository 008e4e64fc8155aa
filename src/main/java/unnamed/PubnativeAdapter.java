/*
 * Builds Pubnative banners, interstitials and native ads from an app token and a placement name in
 * the network config. Each banner or interstitial request first sets the SDK's global targeting
 * and COPPA mode from the view's targeting parameters. It then initialises Pubnative with the
 * token and loads a small or large layout whose listener reports to the ad client view. The banner
 * is returned in a wrapper that is also handed to its listener, and the interstitial wrapper shows
 * the large layout when asked.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.util.ArrayList;

import net.pubnative.sdk.core.Pubnative;
import net.pubnative.sdk.core.request.PNAdTargetingModel;
import net.pubnative.sdk.layouts.PNLargeLayout;
import net.pubnative.sdk.layouts.PNSmallLayout;
import net.pubnative.sdk.layouts.PNSmallLayoutView;

import org.json.JSONException;
import org.json.JSONObject;

public class PubnativeAdapter extends AdNetworkAdapter {

    private String appToken;
    private String placementName;

    public PubnativeAdapter(AdNetwork adNetwork, JSONObject jsonResponse) throws JSONException {
        super(adNetwork);
        appToken = getAdNetworkParameter(jsonResponse, ConfigKey.PUBNATIVE_APP_TOKEN);
        placementName = getAdNetworkParameter(jsonResponse, ConfigKey.PLACEMENT_NAME);
    }

    @Override
    public ViewAdWrapper getProvidedView(final Context context, AdType adType, final AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        // Targeting is applied through static Pubnative calls, so it holds for every later request
        // until the next call replaces it.
        setUpCustomParams(adClientView.getParamParser().getTargetingParams());
        // Init runs on every request, before the layout is created and loaded.
        Pubnative.init(context, appToken);
        final PNSmallLayout layout = new PNSmallLayout();
        final PubnativeBannerWrapper wrapper = new PubnativeBannerWrapper(layout, context);
        // The listener receives both the layout and the wrapper, so load callbacks can reach the
        // wrapper that is returned.
        final PubnativeBannerListener listener = new PubnativeBannerListener(adClientView, layout, wrapper);
        layout.setLoadListener(listener);
        layout.load(context, appToken, placementName);
        return wrapper;
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(final Context context, final AbstractAdClientView adClientView) throws Exception {
        setUpCustomParams(adClientView.getParamParser().getTargetingParams());
        Pubnative.init(context, appToken);
        final PNLargeLayout layout = new PNLargeLayout();
        final PubNativeLayoutListener listener = new PubNativeLayoutListener(adClientView, layout);
        layout.setLoadListener(listener);
        layout.load(context, appToken, placementName);
        // This wrapper is built on the listener rather than the layout; showAd calls show on the
        // captured layout.
        return new ProvidedInterstitial(listener) {
            @Override
            public void showAd() {
                if (layout != null) {
                    layout.show();
                }
            }
        };
    }

    private void setUpCustomParams(TargetingParams targetingParams) {
        // A fresh model is built on each call, so an age, gender or interest from an earlier
        // request is not carried over.
        PNAdTargetingModel adTargetingModel = new PNAdTargetingModel();
        // Set on every call, so COPPA mode turns off again when targeting is null or not for
        // children.
        Pubnative.setCoppaMode(targetingParams != null && targetingParams.isForChildren());
        if (targetingParams != null) {
            if (targetingParams.getAge() > 0) {
                adTargetingModel.age = targetingParams.getAge();
            }
            // Ads for children turn on COPPA mode and leave gender unset.
            if (targetingParams.isForChildren()) {
                Pubnative.setCoppaMode(targetingParams.isForChildren());
            } else {
                if (targetingParams.getGender() != null) {
                    adTargetingModel.gender = targetingParams.getGender() == Gender.MALE ? "m" : "f";
                }
            }
            if (targetingParams.getInterests().size() > 0) {
                // The interests are copied into a new list before they are handed to the model.
                adTargetingModel.interests = new ArrayList<>(targetingParams.getInterests());
            }
        }
        Pubnative.setTargeting(adTargetingModel);
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd adClientNativeAd) throws Exception {
        return new PubnativeNativeAdapter(context, adClientNativeAd, appToken, placementName);
    }

    public static class PubnativeBannerWrapper extends ViewAdWrapper {

        private PNSmallLayoutView smallLayoutView;
        private PNSmallLayout layout;

        PubnativeBannerWrapper(PNSmallLayout layout, Context context) {
            // The base class holds the view built from the layout, while getView below returns the
            // small layout view stored separately.
            super(layout.getView(context));
            this.layout = layout;
        }

        @Override
        public PNSmallLayoutView getView() {
            // Returns whatever setPNSmallLayoutView stored, and null before that call.
            return smallLayoutView;
        }

        @Override
        public void destroy() {
            // Stops view tracking on the layout; the base class destroy is not called.
            layout.stopTrackingView();
        }

        public void setPNSmallLayoutView(PNSmallLayoutView view) {
            this.smallLayoutView = view;
        }
    }
}

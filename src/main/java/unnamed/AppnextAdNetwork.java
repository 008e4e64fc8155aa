/*
 * Adapts the Appnext SDK to the AdNetworkAdapter contract for interstitials, rewarded video and
 * native ads; banner requests throw UnsupportedOperationException. The constructor reads a
 * placement id and picks one interstitial flavour from config, and getProvidedInterstitial
 * switches on that flavour to build either a FullScreenVideo or a plain Interstitial. Each
 * provider call initialises Appnext with the Context, creates the ad for the placement and tags it
 * with URL-encoded targeting categories from the client view. It then attaches one listener to
 * every callback, starts loading, and returns a wrapper whose showAd and destroy act on that ad
 * later.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppnextAdNetwork extends AdNetworkAdapter {

    /**
     * Fixed at construction: it is VIDEO only when the upper-cased config value equals VIDEO
     * exactly, and any other or missing value gives INTERSTITIAL.
     */
    private final InterstitialType interstitialType;
    private String placementId;

    public AppnextAdNetwork(AdNetwork adNetwork, JSONObject adNetworkConfig) throws JSONException {
        super(adNetwork);
        placementId = getAdNetworkParameter(adNetworkConfig, ConfigKey.PLACEMENT_ID);
        // optString supplies the INTERSTITIAL name when the key is absent. Upper-casing lets any
        // letter case match, e.g. 'video' becomes VIDEO, while 'rewarded' falls back to
        // INTERSTITIAL.
        String type = adNetworkConfig.optString(ConfigKey.APPNEXT_INTERSTITIAL_TYPE.getValue(),
                InterstitialType.INTERSTITIAL.name()).toUpperCase();
        interstitialType = type.equals(InterstitialType.VIDEO.name())
                ? InterstitialType.VIDEO : InterstitialType.INTERSTITIAL;
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adFormat,
                                         AbstractAdClientView sdkAdView, boolean isSDKRenderingViewIsVisible) {
        // This adapter offers no banners; callers get an exception here, not a null wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, final AbstractAdClientView sdkAdView) throws Exception {
        // Appnext.init runs on every request, before any ad object is created.
        Appnext.init(context);
        // One listener serves whichever branch runs, acting as the load, click, error, close and
        // open callback.
        final AppnextInterstitialListener listener = new AppnextInterstitialListener(sdkAdView);

        switch (interstitialType) {
            case VIDEO:
                final FullScreenVideo fullScreenVideo = new FullScreenVideo(context, placementId);
                fullScreenVideo.setCategories(getCategories(sdkAdView.getParamParser().getTargetingParams()));
                fullScreenVideo.setOnAdLoadedCallback(listener);
                fullScreenVideo.setOnAdClickedCallback(listener);
                fullScreenVideo.setOnAdErrorCallback(listener);
                fullScreenVideo.setOnAdClosedCallback(listener);
                fullScreenVideo.setOnAdOpenedCallback(listener);
                // loadAd is asynchronous: the wrapper is returned before the ad is ready, and load
                // results arrive on the listener.
                fullScreenVideo.loadAd();

                // The wrapper is built around the listener, not the ad; showAd and destroy reach
                // the video through the captured local.
                return new ProvidedInterstitial(listener) {
                    @Override
                    public void showAd() {
                        if (fullScreenVideo != null) {
                            fullScreenVideo.showAd();
                        } else {
                            listener.onFailedToReceiveAd(sdkAdView, "Error displaying interstitial ad");
                        }
                    }

                    @Override
                    public void destroy() {
                        fullScreenVideo.destroy();
                    }
                };
            // Same sequence as the video branch, but with a plain Interstitial for the same
            // placement and categories.
            case INTERSTITIAL:
                final Interstitial interstitial = new Interstitial(context, placementId);
                interstitial.setCategories(getCategories(sdkAdView.getParamParser().getTargetingParams()));
                interstitial.setOnAdLoadedCallback(listener);
                interstitial.setOnAdClickedCallback(listener);
                interstitial.setOnAdErrorCallback(listener);
                interstitial.setOnAdClosedCallback(listener);
                interstitial.setOnAdOpenedCallback(listener);
                interstitial.loadAd();

                return new ProvidedInterstitial(listener) {
                    @Override
                    public void showAd() {
                        if (interstitial != null) {
                            interstitial.showAd();
                        } else {
                            listener.onFailedToReceiveAd(sdkAdView, "Error displaying interstitial ad");
                        }
                    }

                    @Override
                    public void destroy() {
                        interstitial.destroy();
                    }
                };
            default:
                return null;
        }
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(final Context context, final AbstractAdClientView clientView) throws Exception {
        Appnext.init(context);
        // Unlike the interstitial listener, the rewarded listener is also registered for the
        // video-ended callback, six callbacks in all.
        final AppnextRewardedListener listener = new AppnextRewardedListener(clientView);
        final RewardedVideo rewardedVideo = new RewardedVideo(context, placementId);
        rewardedVideo.setCategories(getCategories(clientView.getParamParser().getTargetingParams()));
        rewardedVideo.setOnAdLoadedCallback(listener);
        rewardedVideo.setOnAdErrorCallback(listener);
        rewardedVideo.setOnAdClickedCallback(listener);
        rewardedVideo.setOnAdOpenedCallback(listener);
        rewardedVideo.setOnAdClosedCallback(listener);
        rewardedVideo.setOnVideoEndedCallback(listener);
        rewardedVideo.loadAd();

        return new RewardedAdWrapper(listener) {
            @Override
            public void showAd() {
                // The ad is shown only once isAdLoaded is true; an earlier call reports a display
                // failure to the client view.
                if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
                    rewardedVideo.showAd();
                } else {
                    listener.onFailedToReceiveAd(clientView, "Error displaying rewarded ad");
                }
            }

            @Override
            public void destroy() {
                rewardedVideo.destroy();
            }
        };
    }

    /**
     * Builds a comma-separated list of URL-encoded category names, or returns an empty string when
     * the targeting or its categories are null. The HashSet drops duplicates and does not keep
     * input order, e.g. 'news', 'news', 'a b' give 'news,a+b' in either order. A category whose
     * encoding throws is logged and left out.
     */
    private String getCategories(TargetingParams targetingParams) {
        String categories = "";
        if (targetingParams != null && targetingParams.getCategories() != null) {
            Set<String> set = new HashSet<>();
            for (String s : targetingParams.getCategories()) {
                try {
                    set.add(URLEncoder.encode(s, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    AdClientLog.d("AdClientSDK", e.getMessage(), e);
                }
            }
            String delimiter = ",";
            categories = TextUtils.join(delimiter, set);
        }
        return categories;
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        // Native ads are handed the placement id and built without calling Appnext.init here.
        return new AppnextNativeAd(context, nativeAd, placementId);
    }

    public enum InterstitialType {VIDEO, INTERSTITIAL}
}

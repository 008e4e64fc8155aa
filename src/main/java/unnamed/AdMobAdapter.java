/*
 * Connects the Google Mobile Ads SDK to the shared adapter contract for banners, interstitials and
 * rewarded video, and hands native ads to a separate factory. Each request path first initializes
 * MobileAds when an application id is present, then creates or reuses the SDK object. It attaches
 * a listener that reports back to the client view and loads the object with an AdRequest built
 * from the view's targeting parameters. Banner formats are resolved through a static
 * AdType-to-AdSize table. Banners are pooled on the client view and reused only for the same ad
 * unit and format.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobAdapter extends AdNetworkAdapter {

    /**
     * Filled once in the static block; the ConcurrentHashMap allows lookups from any thread. An
     * AdType absent from it is unsupported as a banner.
     */
    private static final Map<AdType, com.google.android.gms.ads.AdSize> mappings = new ConcurrentHashMap<>();

    private String applicationId;
    private String adUnitId;

    /**
     * A failure while reading the application id is caught and only logged, leaving applicationId
     * null so that later MobileAds.initialize calls are skipped. The ad unit id lookup is not
     * guarded, so any exception there escapes the constructor.
     */
    public AdMobAdapter(AdNetwork adNetwork, JSONObject response) throws JSONException {
        super(adNetwork);
        try {
            this.applicationId = getAdNetworkParameter(response, ConfigKey.APPLICATION_ID);
        } catch (Exception e) {
            AdClientLog.d("AdClientSDK", "[AdMob] error of retrieving applicationId");
        }
        this.adUnitId = getAdNetworkParameter(response, ConfigKey.PUBLISHER_ID);
    }

    static {
        mappings.put(AdType.BANNER_320X50, AdSize.BANNER);
        mappings.put(AdType.BANNER_300X250, AdSize.MEDIUM_RECTANGLE);
        mappings.put(AdType.BANNER_468X60, AdSize.FULL_BANNER);
        mappings.put(AdType.BANNER_728X90, AdSize.LEADERBOARD);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
        ViewAdWrapper result = null;
        final com.google.android.gms.ads.AdSize adSize = mappings.get(adType);
        // An unmapped format logs an error and returns null rather than throwing, so the caller
        // must treat null as no ad.
        if (adSize == null) {
            AdClientLog.e("AdClientSDK", "AdMob doesn't support specified format", null);
        } else {

            if (!TextUtils.isEmpty(applicationId)) {
                MobileAds.initialize(context, applicationId);
            }

            // Reuse the pooled banner only if it was created for the same ad unit and format
            result = adClientView.getViewWrapperFromPool(AdMobBannerWrapper.class);
            // A pooled wrapper from an earlier request for another unit or size is replaced, and
            // the new wrapper is put into the pool for reuse. Example: the pool holds
            // BANNER_320X50 for unit U and the request is BANNER_300X250 for U, so a new
            // MEDIUM_RECTANGLE view is created.
            if (result == null || !((AdMobBannerWrapper) result).publisherId.equals(adUnitId)
                    || ((AdMobBannerWrapper) result).adType != adType) {
                com.google.android.gms.ads.AdView adMobView = new AdView(context);
                adMobView.setAdUnitId(adUnitId);
                adMobView.setAdSize(adSize);
                adMobView.setAdListener(new AdMobBannerListener(adClientView));
                result = new AdMobBannerWrapper(adMobView, adUnitId, adType);
                adClientView.putViewWrapperToPool(AdMobBannerWrapper.class, (AdMobBannerWrapper) result);
            }
            // A fresh request is built and loaded on every call, including on a reused view, so
            // each invocation starts a new banner load.
            com.google.android.gms.ads.AdRequest adRequest = initAdRequestBuilder(adClientView).build();
            ((AdMobBannerWrapper) result).getView().loadAd(adRequest);
        }

        return result;
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        if (!TextUtils.isEmpty(applicationId)) {
            MobileAds.initialize(context, applicationId);
        }

        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        // The listener also receives the interstitial itself; showAd calls the listener's
        // onAdFailed when the ad has not finished loading.
        final AdMobInterstitialListener clientAdMobInterstitialListener = new AdMobInterstitialListener(adClientView, interstitial);
        interstitial.setAdListener(clientAdMobInterstitialListener);

        interstitial.loadAd(initAdRequestBuilder(adClientView).build());
        return new ProvidedInterstitial(interstitial) {
            @Override
            public void showAd() {
                // Calling show before isLoaded is true reports a failure instead, so callers must
                // wait for the load callback.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    clientAdMobInterstitialListener.onAdFailed();
                }
            }
        };
    }


    @Override
    public RewardedAdWrapper getProvidedRewarded(final Context context, AbstractAdClientView adClientView) throws Exception {
        if (!TextUtils.isEmpty(applicationId)) {
            MobileAds.initialize(context, applicationId);
        }

        final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        final AdMobRewardedListener listener = new AdMobRewardedListener(adClientView);
        rewardedVideoAd.setRewardedVideoAdListener(listener);
        // The rewarded request uses a plain AdRequest, so the targeting applied to banners and
        // interstitials is not sent here.
        rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
        // resume, pause and destroy forward the wrapper's lifecycle to the SDK object, using the
        // context captured at request time.
        return new RewardedAdWrapper(listener) {
            @Override
            public void showAd() {
                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                } else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying rewarded ad");
                }
            }

            @Override
            public void resume() {
                rewardedVideoAd.resume(context);
            }

            @Override
            public void pause() {
                rewardedVideoAd.pause(context);
            }

            @Override
            public void destroy() {
                rewardedVideoAd.destroy(context);
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd adClientNativeAd) throws Exception {
        return new YandexNativeAdFactory(context, adClientNativeAd, applicationId, adUnitId);
    }

    /**
     * Builds the request shared by banners and interstitials from the view's current targeting
     * parameters; a new builder per call keeps one request's targeting out of the next.
     */
    private AdRequest.Builder initAdRequestBuilder(AbstractAdClientView adClientView) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        final TargetingParams targetingParams = adClientView.getParamParser().getTargetingParams();
        return AdMobRequestBuilder.appendTargetParamsToRequestBuilder(targetingParams, adRequestBuilder);
    }


    /**
     * Remembers the ad unit id and format the AdView was built with, which getProvidedView
     * compares before reusing a pooled instance; lifecycle calls are forwarded to the AdView.
     */
    static class AdMobBannerWrapper extends ViewAdWrapper {
        private final String publisherId;
        private final AdType adType;

        public AdMobBannerWrapper(com.google.android.gms.ads.AdView view, String publisherId, AdType adType) {
            super(view);
            this.publisherId = publisherId;
            this.adType = adType;
        }

        @Override
        public com.google.android.gms.ads.AdView getView() {
            return (com.google.android.gms.ads.AdView) super.getView();
        }

        @Override
        public void pause() {
            getView().pause();
        }

        @Override
        public void resume() {
            getView().resume();
        }

        @Override
        public void destroy() {
            getView().destroy();
        }

    }

    public static class AdMobRequestBuilder {
        /**
         * Mutates and returns the given builder. Location falls back to the app-wide location when
         * targeting has none or targetingParams is null. Gender is encoded as 1 for MALE and 2
         * otherwise. The family and child-directed flags are always written from targetingParams
         * whenever it is present, and each keyword is added separately.
         */
        public static AdRequest.Builder appendTargetParamsToRequestBuilder(TargetingParams targetingParams, AdRequest.Builder adRequestBuilder) {
            if (targetingParams != null) {
                if (targetingParams.getLocation() != null) {
                    adRequestBuilder.setLocation(targetingParams.getLocation());
                } else if (AppState.getInstance().getLocation() != null) {
                    adRequestBuilder.setLocation(AppState.getInstance().getLocation());
                }
                if (targetingParams.getBirthdayDate() != null) {
                    adRequestBuilder.setBirthday(targetingParams.getBirthdayDate());
                }
                if (targetingParams.getGender() != null) {
                    adRequestBuilder.setGender(targetingParams.getGender() == Gender.MALE ? 1 : 2);
                }
                adRequestBuilder.setIsDesignedForFamilies(targetingParams.isForFamily());
                adRequestBuilder.tagForChildDirectedTreatment(targetingParams.isForChildren());
                if (targetingParams.getKeywords() != null) {
                    for (String keyword : targetingParams.getKeywords()) {
                        adRequestBuilder.addKeyword(keyword);
                    }
                }
            } else {
                if (AppState.getInstance().getLocation() != null) {
                    adRequestBuilder.setLocation(AppState.getInstance().getLocation());
                }
            }
            return adRequestBuilder;
        }
    }

}

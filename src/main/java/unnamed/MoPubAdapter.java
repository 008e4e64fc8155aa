/*
 * Builds MoPub banner, interstitial, rewarded and native ads for one configured ad unit and
 * returns each in the SDK's wrapper types. The constructor reads the ad unit id from the network's
 * JSON config. Each request method creates the MoPub object, applies test mode and any targeting
 * from the ad client view's parameter parser, attaches a listener that reports back to that view,
 * and starts loading at once. Showing is left to the returned wrapper, which checks readiness
 * first and reports a failure through the same listener when nothing is loaded.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdapter extends AdNetworkAdapter {
    /**
     * Read once in the constructor and shared by every request made through this adapter,
     * including the native path.
     */
    private String adUnitId;

    public MoPubAdapter(AdNetwork adNetwork, JSONObject jsonResponse) throws JSONException {
        super(adNetwork);
        adUnitId = getAdNetworkParameter(jsonResponse, ConfigKey.AD_UNIT_ID);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, final AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        final MoPubView moPubView = new MoPubView(context);
        // With autorefresh off, the view loads only on the explicit loadAd call below and does not
        // cycle ads on its own timer.
        moPubView.setAutorefreshEnabled(false);
        moPubView.setAdUnitId(adUnitId);
        moPubView.setTesting(AbstractAdClientView.isTestMode());

        moPubView.setBannerAdListener(new MoPubBannerListener(adClientView));

        TargetingParams adClientTargetingParams = adClientView.getParamParser().getTargetingParams();
        if (adClientTargetingParams != null) {
            if (adClientTargetingParams.getLocation() != null) {
                moPubView.setLocation(adClientTargetingParams.getLocation());
            }

            // Age and gender become MoPub keywords; with neither set the builder stays empty and
            // no keywords are passed.
            StringBuilder keywordsBuilder = appendAgeAndGender(adClientTargetingParams);

            String keywords = keywordsBuilder.toString();
            if (keywords.length() > 0) {
                moPubView.setKeywords(keywords);
            }
        }
        // Called last so that the unit id, test flag, location and keywords are all in place for
        // the request.
        moPubView.loadAd();

        return new MoPubViewWrapper(moPubView, adUnitId, AbstractAdClientView.isTestMode());
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        // The MoPub interstitial constructor takes an Activity, so a context of any other kind
        // fails here with ClassCastException.
        final MoPubInterstitial moPubInterstitial = new MoPubInterstitial((Activity) context, adUnitId);
        moPubInterstitial.setTesting(AbstractAdClientView.isTestMode());

        TargetingParams adClientTargetingParams = adClientView.getParamParser().getTargetingParams();
        if (adClientTargetingParams != null) {
            StringBuilder keywordsBuilder = appendAgeAndGender(adClientTargetingParams);

            String keywords = keywordsBuilder.toString();
            if (keywords.length() > 0) {
                moPubInterstitial.setKeywords(keywords);
            }
        }
        final MoPubInterstitialListener listener = new MoPubInterstitialListener(adClientView);
        moPubInterstitial.setInterstitialAdListener(listener);
        moPubInterstitial.load();

        return new ProvidedInterstitial(moPubInterstitial) {
            @Override
            public void destroy() {
                moPubInterstitial.destroy();
            }

            @Override
            public void showAd() {
                // Calling show before the load has finished becomes a failure callback to the ad
                // client view instead of doing nothing.
                if (moPubInterstitial.isReady()) {
                    moPubInterstitial.show();
                } else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                }
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd adClientNativeAd) throws Exception {
        return new MoPubNativeAd(context, adClientNativeAd, adUnitId);
    }

    /**
     * Builds the comma-separated MoPub keyword string. Age 30 with gender FEMALE gives
     * "m_age:30,m_gender:f", gender MALE alone gives "m_gender:m", and age 0 with no gender leaves
     * the builder empty.
     */
    private StringBuilder appendAgeAndGender(TargetingParams adClientTargetingParams) {
        StringBuilder keywordsBuilder = new StringBuilder();
        if (adClientTargetingParams.getAge() > 0) {
            keywordsBuilder.append("m_age:").append(adClientTargetingParams.getAge());
        }
        if (adClientTargetingParams.getGender() != null) {
            // The comma is added only after an age entry, so a gender-only string has no leading
            // separator.
            if (keywordsBuilder.length() > 0) {
                keywordsBuilder.append(",");
            }
            // Every gender value other than MALE is written as f.
            keywordsBuilder.append("m_gender:").append(adClientTargetingParams.getGender() == Gender.MALE ? "m" : "f");
        }
        return keywordsBuilder;
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(Context context, AbstractAdClientView adClientView) throws Exception {
        // Both calls take the context as an Activity, so a non-Activity context fails with
        // ClassCastException before anything loads.
        MoPubRewardedVideos.initializeRewardedVideo((Activity) context);
        MoPub.onCreate((Activity) context);

        final MoPubRewardedListener listener = new MoPubRewardedListener(adClientView);
        // The listener is registered globally on MoPub, so a later rewarded request replaces this
        // request's listener.
        MoPub.setRewardedVideoListener(listener);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);

        return new RewardedAdWrapper(listener) {

            @Override
            public void showAd() {
                AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: showAd : hasRewardedVideo = " + MoPubRewardedVideos.hasRewardedVideo(adUnitId));
                // Availability is looked up by ad unit id, not per request object. If no video is
                // cached, the failure goes to the ad client view.
                if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                    MoPubRewardedVideos.showRewardedVideo(adUnitId);
                } else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying rewarded ad");
                }
            }

            // Resume, pause and destroy pass the host Activity's lifecycle to MoPub, using the
            // context that was given at request time.
            @Override
            public void resume() {
                MoPub.onResume((Activity) context);
            }

            @Override
            public void pause() {
                MoPub.onPause((Activity) context);
            }

            @Override
            public void destroy() {
                MoPub.onDestroy((Activity) context);
            }
        };
    }

    /**
     * Keeps the ad unit id and the test flag beside the banner as public fields.
     */
    static class MoPubViewWrapper extends ViewAdWrapper {
        public final String adUnitId;
        public final boolean testing;

        MoPubViewWrapper(MoPubView view, String adUnitId, boolean testing) {
            super(view);
            this.adUnitId = adUnitId;
            this.testing = testing;
        }

        @Override
        public MoPubView getView() {
            return (MoPubView) super.getView();
        }

        /**
         * Releases the banner through MoPubView.destroy; the base class destroy is not called.
         */
        @Override
        public void destroy() {
            getView().destroy();
        }
    }
}

/*
 * Adapts the NorneRa SDK for banner, interstitial and native ads. Banner and interstitial requests
 * first initialise NorneRa with the configured app id as the ads key, adding logging and a
 * development device in test mode. They then build an AdRequest for the configured ad unit that
 * carries the client view's targeting, load it into the ad object, and return a wrapper. Host
 * AdTypes map to NorneRa banner types through a static table filled once at class load, and
 * TargetingUtils turns the host TargetingParams into a UserProfile, a locale and a child-directed
 * flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdView;
import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.profile.UserProfile;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NorneRaAdNetwork extends AdNetworkAdapter {

    /**
     * Filled by the static block below with four banner mappings shared by all instances; an
     * AdType that is not listed maps to null.
     */
    private static final Map<AdType, com.nornera.android.ads.AdType> mappings = new ConcurrentHashMap<>();

    /**
     * Registered as a development device only when test mode is on.
     */
    private String testDevice = "3EAB3AE2419CA1A0C837FCC24ECC9E8";

    private String adUnitId;
    private String appId;

    static {
        mappings.put(AdType.BANNER_320X50, com.nornera.android.ads.AdType.DISPLAY_BANNER_SMALL);
        mappings.put(AdType.BANNER_300X250, com.nornera.android.ads.AdType.DISPLAY_BANNER_MEDIUM_RECTANGLE);
        mappings.put(AdType.BANNER_468X60, com.nornera.android.ads.AdType.DISPLAY_BANNER_FULL_IAB);
        mappings.put(AdType.BANNER_728X90, com.nornera.android.ads.AdType.DISPLAY_BANNER_TABLET);
    }

    public NorneRaAdNetwork(AdNetwork adNetwork, JSONObject adNetworkConfig) throws JSONException {
        super(adNetwork);

        adUnitId = getAdNetworkParameter(adNetworkConfig, ConfigKey.AD_UNIT_ID);
        appId = getAdNetworkParameter(adNetworkConfig, ConfigKey.APPLICATION_ID);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType,
                                         final AbstractAdClientView sdkAdView,
                                         boolean isSDKRenderingViewIsVisible) throws Exception {
        initNorneRa(context);

        AdView adView = new AdView(context);
        // The NorneRa type comes from the static table, e.g. BANNER_468X60 becomes
        // DISPLAY_BANNER_FULL_IAB.
        adView.setType(mappings.get(adType));

        AdRequest adRequest = initAdRequest(sdkAdView);

        adView.setAdListener(new NorneRaBannerListener(sdkAdView));
        adView.setLoadOnAttach(true);
        adView.loadAd(adRequest);

        return new ViewAdWrapper(adView) {
            @Override
            public void destroy() {
                if (adView != null) {
                    adView.destroy();
                }
                super.destroy();
            }

            @Override
            public void pause() {
                if (adView != null) {
                    // pause passes whether the Activity is finishing, so the Context must be an
                    // Activity here or the cast throws ClassCastException.
                    adView.pause(((Activity) context).isFinishing());
                }
                // pause and destroy act on the NorneRa view before calling the base method, while
                // resume calls the base method first.
                super.pause();
            }

            @Override
            public void resume() {
                super.resume();
                if (adView != null) {
                    adView.resume();
                }
            }
        };
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, AbstractAdClientView sdkAdView) throws Exception {
        initNorneRa(context);

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setInterstitialAdListener(new NorneRaInterstitialListener(sdkAdView));
        interstitialAd.setRequestTimeout(3);

        AdRequest adRequest = initAdRequest(sdkAdView);

        interstitialAd.loadAd(adRequest);

        return new ProvidedInterstitial(interstitialAd) {
            @Override
            public void showAd() {
                if (interstitialAd != null) {
                    interstitialAd.show();
                } else {
                    AbstractAdListener listener = new AbstractAdListener(AdNetwork.IN_LOCO_MEDIA) {
                    };
                    listener.onFailedToReceiveAd(sdkAdView);
                }
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        // Native ads receive both the app id and the ad unit id and skip initNorneRa here.
        return new InLocoNativeAd(context, nativeAd, appId, adUnitId);
    }

    /**
     * Options come from a per-Context getInstance; the ads key is set on every call before init.
     */
    private void initNorneRa(Context context) {
        NorneRaOptions options = NorneRaOptions.getInstance(context);
        options.setAdsKey(appId);

        if (AbstractAdClientView.isTestMode()) {
            options.setLogEnabled(true);
            options.setDevelopmentDevices(testDevice);
        }

        NorneRa.init(context, options);
    }

    private AdRequest initAdRequest(AbstractAdClientView clientView) {
        AdRequest adRequest = new AdRequest();
        adRequest.setAdUnitId(adUnitId);

        TargetingParams targetingParams = clientView.getParamParser().getTargetingParams();
        adRequest = NorneRaAdNetwork.TargetingUtils.addTargetingToAdRequest(targetingParams, adRequest);

        return adRequest;
    }

    public static class TargetingUtils {
        /**
         * Returns the AdRequest it was given, unchanged when targetingParams is null. Any non-null
         * gender other than MALE becomes FEMALE, and a birthday is set only when its raw value is
         * positive. The age range is always copied, even when unset. The language becomes a
         * Locale, e.g. 'pt' gives new Locale("pt").
         */
        public static AdRequest addTargetingToAdRequest(TargetingParams targetingParams, AdRequest adRequest) {
            if (targetingParams != null) {
                final UserProfile userProfile = new UserProfile();
                if (targetingParams.getGender() != null) {
                    userProfile.setGender(targetingParams.getGender() == Gender.MALE ?
                            UserProfile.Gender.MALE : UserProfile.Gender.FEMALE);
                }
                if (targetingParams.getBirthday() > 0) {
                    userProfile.setBirthdate(targetingParams.getBirthdayDate());
                }

                userProfile.setAgeRange(targetingParams.getMinAge(), targetingParams.getMaxAge());
                adRequest.setUserProfile(userProfile);

                if (targetingParams.getLanguage() != null) {
                    adRequest.setLocale(new Locale(targetingParams.getLanguage()));
                }
                adRequest.setTaggedForChildren(targetingParams.isForChildren());
            }
            return adRequest;
        }
    }
}

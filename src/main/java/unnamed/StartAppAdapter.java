/*
 * Adapts the StartApp SDK to the adapter interface for banners, full-page interstitials and native
 * ads. Credentials come from the static parameters at construction. Banner and interstitial
 * requests each initialise the SDK with the activity, the targeting preferences and the ad-return
 * flag before creating ads. They wrap the result so that pause, resume and show calls reach the
 * SDK. Native ads go to StartAppNativeAdapter with the same credentials.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAppAdapter extends AdNetworkAdapter {

    private String applicationId;
    private boolean adReturn;

    public StartAppAdapter(AdNetwork adNetwork, JSONObject staticParams) throws JSONException {
        super(adNetwork);
        applicationId = getAdNetworkParameter(staticParams, ConfigKey.APPLICATION_ID);
        // The ad-return flag is optional: a missing key is logged and treated as false, while a
        // missing application ID above fails construction. parseBoolean also gives false for any
        // value other than "true" in any letter case.
        try {
            adReturn = Boolean.parseBoolean(getAdNetworkParameter(staticParams,  ConfigKey.AD_RETURN));
        } catch (JSONException e) {
            AdClientLog.e("AdClientSDK", "Can't find parameter " + ConfigKey.AD_RETURN, e);
            adReturn = false;
        }
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType,
                                         AbstractAdClientView adClientView, boolean dueToVisibilityChange)
            throws Exception {
        // These two sizes are rejected by returning null rather than throwing, so callers must
        // handle a null wrapper.
        if (adType == AdType.BANNER_120X600 || adType == AdType.BANNER_300X250) {
            AdClientLog.e("AdClientSDK", "StartApp doesn't support specified format", null);
            return null;
        }
        final StartAppAd startAppAd = new StartAppAd(context);
        // Here and in the interstitial path the context is cast to Activity. A non-activity
        // context throws ClassCastException, which the throws Exception signature passes to the
        // caller.
        StartAppSDK.init((Activity) context, applicationId, getSdkAdPreferences(
                adClientView.getParamParser().getTargetingParams()), adReturn);
        StartAppAd.disableSplash();
        // The banner reports through a listener bound to the client view. The wrapper's pause and
        // resume go to the separate StartAppAd instance, not to the banner.
        Banner banner = new Banner(context, new StartAppBannerListener(adClientView));
        // The ad type gives its size in dp, converted here for screen density; for example 320 dp
        // at density 2.0 becomes 640 px.
        banner.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(adType.getWidth(), context),
                dpToPx(adType.getHeight(), context)));
        return new ViewAdWrapper(banner) {
            @Override
            public void pause() {
                startAppAd.onPause();
            }

            @Override
            public void resume() {
                startAppAd.onResume();
            }
        };
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(
            Context context, AbstractAdClientView adClientView) throws Exception {
        StartAppSDK.init((Activity) context, applicationId, getSdkAdPreferences(
                adClientView.getParamParser().getTargetingParams()), adReturn);
        StartAppAd.disableSplash();
        final StartAppAd startAppAd = new StartAppAd(context);
        final StartAppAdListener listener = new StartAppAdListener(adClientView);
        // Loading starts at request time so the ad can be ready when showAd is called. The same
        // listener receives both load and show events.
        startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, listener);

        return new ProvidedInterstitial(listener) {
            @Override
            public void showAd() {
                if (startAppAd != null) {
                    StartAppAd.disableAutoInterstitial();
                    startAppAd.showAd(listener);
                }  else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                }
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context,
                                               @NonNull AdClientNativeAd adClientNativeAd) throws Exception {
            return new StartAppNativeAdapter(context, adClientNativeAd, applicationId, adReturn);
    }

    private SDKAdPreferences getSdkAdPreferences(TargetingParams targetingParams) {
        SDKAdPreferences sdkAdPreferences = new SDKAdPreferences();
        // Null targeting yields empty preferences. Age is passed as is, and any non-null gender
        // other than MALE maps to FEMALE.
        if (targetingParams != null) {
            sdkAdPreferences.setAge(targetingParams.getAge());
            if (targetingParams.getGender() != null) {
                sdkAdPreferences.setGender(targetingParams.getGender()
                        == Gender.MALE ?
                        SDKAdPreferences.Gender.MALE : SDKAdPreferences.Gender.FEMALE);
            }
        }
        return sdkAdPreferences;
    }

    private int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 50 dp at density
        // 0.75 gives 37.5, plus 0.5 is 38.0, so the result is 38 instead of the truncated 37.
        return (int) (dp * density + 0.5f);
    }

}

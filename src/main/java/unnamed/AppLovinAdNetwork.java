/*
 * Adapts the AppLovin SDK to the AdNetworkAdapter contract, producing a 320x50 banner view, an
 * interstitial dialog, a rewarded incentivized interstitial, or a native ad from one configured
 * SDK key. Each non-native path first fetches an AppLovinSdk instance for that key and the user
 * settings read from the Context, storing it in a static field shared by all instances. It then
 * wires one listener object into several callback slots so that load, display, click and playback
 * events reach the sdkAdView. The returned wrappers leave it to the caller to call showAd, pause,
 * resume or destroy later.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinAdNetwork extends AdNetworkAdapter {
    /**
     * Read from the network config at construction and passed to every AppLovinSdk.getInstance
     * call and to the native ad wrapper.
     */
    private String sdkKey;

    /**
     * Static, so all adapter instances share it, and whichever provider method ran last overwrites
     * it; getProvidedInterstitial reads it only after setting it.
     */
    private static AppLovinSdk sdk;


    public AppLovinAdNetwork(AdNetwork adNetwork, JSONObject adNetworkConfig) throws JSONException {
        super(adNetwork);
        sdkKey = getAdNetworkParameter(adNetworkConfig, ConfigKey.SDK_KEY);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, final AbstractAdClientView sdkAdView, boolean isSDKRenderingViewIsVisible) {
        ViewAdWrapper retV = null;

        // Only BANNER_320X50 is served; any other format logs an error and the method returns
        // null, so callers must handle a null wrapper.
        if (adType != AdType.BANNER_320X50) {
            AdClientLog.e("AdClientSDK", "Applovin doesn't support specified format", null);
        } else {
            sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
            final AppLovinAdView appLovinAdView = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, context);
            // The layout size is the AdType's dp dimensions converted to pixels, e.g. 320x50 dp on
            // a screen with density 2 gives 640x100 px.
            appLovinAdView.setLayoutParams(new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(context,
                    adType.getWidth()), AppLovinSdkUtils.dpToPx(context, adType.getHeight())));

            // One listener instance fills all four AppLovin callback slots, so a single object
            // reports load, display, click and view events for this banner.
            final AppLovinBannerListener appLovinBannerListener = new AppLovinBannerListener(sdkAdView);

            appLovinAdView.setAdLoadListener(appLovinBannerListener);
            appLovinAdView.setAdDisplayListener(appLovinBannerListener);
            appLovinAdView.setAdClickListener(appLovinBannerListener);
            appLovinAdView.setAdViewEventListener(appLovinBannerListener);
            // Loading starts before the wrapper is returned; the result arrives asynchronously
            // through the listener.
            appLovinAdView.loadNextAd();
            retV = new ViewAdWrapper(appLovinAdView) {
                @Override
                public void pause() {
                    if (appLovinAdView != null) {
                        appLovinAdView.pause();
                    }
                }

                @Override
                public void resume() {
                    if (appLovinAdView != null) {
                        appLovinAdView.resume();
                    }
                }

                @Override
                public void destroy() {
                    if (appLovinAdView != null) {
                        appLovinAdView.destroy();
                    }
                }
            };
        }
        return retV;
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, final AbstractAdClientView sdkAdView) throws Exception {
        sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
        final AppLovinInterstitialListener listener = new AppLovinInterstitialListener(sdkAdView);
        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(sdk, context);
        interstitialAd.setAdLoadListener(listener);
        interstitialAd.setAdDisplayListener(listener);
        interstitialAd.setAdClickListener(listener);
        interstitialAd.setAdVideoPlaybackListener(listener);
        // If the dialog already has an ad ready, success is reported at once through onLoadedAd.
        // Otherwise an interstitial-size ad is requested from the SDK's ad service with the same
        // listener as the load callback, and a null sdk reports failure instead.
        if (interstitialAd.isAdReadyToDisplay()) {
            listener.onLoadedAd(sdkAdView, true);
        } else if (sdk != null) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
        } else {
            listener.onFailedToReceiveAd(sdkAdView);
        }

        // showAd displays only when the dialog reports a ready ad; a call made before loading
        // finishes reports a display failure to the sdkAdView rather than throwing.
        return new ProvidedInterstitial(interstitialAd) {
            @Override
            public void showAd() {
                if (interstitialAd != null && interstitialAd.isAdReadyToDisplay()) {
                    interstitialAd.show();
                } else {
                    listener.onFailedToReceiveAd(sdkAdView, "Error displaying interstitial ad");
                }
            }
        };
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(Context context, AbstractAdClientView clientView) throws Exception {
        sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
        final AppLovinIncentivizedInterstitial incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(sdk);
        final AppLovinInterstitialListener listener = new AppLovinInterstitialListener(clientView);
        // preload starts fetching at once and reports the load result to the listener. show later
        // passes that same listener as the reward, playback, display and click callback.
        incentivizedInterstitial.preload(listener);
        return new RewardedAdWrapper(listener) {
            @Override
            public void showAd() {
                if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
                    incentivizedInterstitial.show(context, listener, listener, listener, listener);
                } else {
                    listener.onFailedToReceiveAd(clientView, "Error displaying rewarded ad");
                }
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        // The native ad wrapper receives only the SDK key and does not use the static sdk field.
        return new AppLovinNativeAd(context, nativeAd, sdkKey);
    }
}

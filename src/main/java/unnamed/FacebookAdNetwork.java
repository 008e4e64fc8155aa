/*
 * Adapts the Facebook Audience Network SDK for banner, interstitial and native ads. When the host
 * SDK is in test mode, each provider call first registers a fixed test-device list with
 * AdSettings. It then builds the ad with the configured placement id, attaches a listener that
 * reports to the sdkAdView, and starts loading. The returned wrapper's destroy releases the
 * Facebook ad before running the base cleanup.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdNetwork extends AdNetworkAdapter {

    private final String placementId;

    /**
     * Holds the one device id added in the constructor; it is registered with AdSettings only when
     * test mode is on.
     */
    private Collection<String> TestDevices = new ArrayList<>();
    /**
     * Maps an AdType to a Facebook AdSize; getProvidedView fills it with three entries on every
     * call.
     */
    private Map<AdType, AdSize> mappings = new ConcurrentHashMap<>();

    public FacebookAdNetwork(AdNetwork adNetwork, JSONObject adNetworkConfig) throws JSONException {
        super(adNetwork);
        placementId = getAdNetworkParameter(adNetworkConfig, ConfigKey.PLACEMENT_ID);
        TestDevices.add("5e10134ce279f6a3a456d6ebbd3ecfe1");
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType,
                                         final AbstractAdClientView sdkAdView,
                                         boolean isSDKRenderingViewIsVisible) throws Exception {
        ViewAdWrapper retV = null;
        // put with the same keys and values is idempotent, so repeated calls leave the map
        // unchanged.
        mappings.put(AdType.BANNER_320X50, AdSize.BANNER_HEIGHT_50);
        mappings.put(AdType.BANNER_300X250, AdSize.RECTANGLE_HEIGHT_250);
        mappings.put(AdType.BANNER_728X90, AdSize.BANNER_HEIGHT_90);

        if (AbstractAdClientView.isTestMode()) {
            AdSettings.addTestDevices(TestDevices);
        }

        // A format with no entry, e.g. BANNER_468X60, gives a null size, so an error is logged and
        // the method returns null.
        final AdSize adSize = mappings.get(adType);
        if (adSize == null) {
            AdClientLog.e("AdClientSDK", "Facebook doesn't support specified format", null);
        } else {
            final AdView adView = new AdView(context, placementId, adSize);

            adView.setAdListener(new FacebookBannerListener(sdkAdView));
            adView.loadAd();

            retV = new ViewAdWrapper(adView) {
                @Override
                public void destroy() {
                    if (adView != null) {
                        adView.destroy();
                    }
                    // The base destroy runs only after the Facebook view is destroyed.
                    super.destroy();
                }
            };
        }
        return retV;
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, final AbstractAdClientView sdkAdView) throws Exception {
        if (AbstractAdClientView.isTestMode()) {
            AdSettings.addTestDevices(TestDevices);
        }
        // loadAd returns before the ad arrives, and load results come through the listener.
        final InterstitialAd interstitial = new InterstitialAd(context, placementId);
        final FacebookInterstitialListener listener = new FacebookInterstitialListener(sdkAdView);
        interstitial.setAdListener(listener);
        interstitial.loadAd();
        return new ProvidedInterstitial(interstitial) {
            @Override
            public void showAd() {
                if (interstitial != null) {
                    interstitial.show();
                } else {
                    listener.onFailedToReceiveAd(sdkAdView, "Error displaying interstitial ad");
                }
            }

            @Override
            public void destroy() {
                if (interstitial != null) {
                    interstitial.destroy();
                }
                super.destroy();
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        // Native requests also register the test devices in test mode before the wrapper is built.
        if (AbstractAdClientView.isTestMode()) {
            AdSettings.addTestDevices(TestDevices);
        }

        return new FacebookNativeAd(context, nativeAd, placementId);
    }
}

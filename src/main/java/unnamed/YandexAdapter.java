/*
 * Adapts the Yandex mobile ads SDK for banners, interstitials and native ads. Each banner or
 * interstitial request first activates YandexMetrica with the API key. It then configures the SDK
 * object with the block ID, the in-app link flag and a listener, and starts loading with a request
 * built from the targeting parameters. The returned wrappers forward lifecycle and show calls to
 * that SDK object, and native ads go to YandexNativeAdAdapter.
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
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YandexAdapter extends AdNetworkAdapter {

    private String apiKey;
    private String blockId;
    private boolean inApp;

    public YandexAdapter(AdNetwork adNetwork, JSONObject adNetworkParams) throws JSONException {
        super(adNetwork);
        apiKey = getAdNetworkParameter(adNetworkParams, ConfigKey.API_KEY);
        blockId = getAdNetworkParameter(adNetworkParams, ConfigKey.BLOCK_ID);
        // IN_APP is optional and defaults to false, whereas a missing API key or block ID fails
        // construction.
        inApp = adNetworkParams.optBoolean(ConfigKey.IN_APP.getValue(), false);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView
            adClientView, boolean dueToVisibilityChange) throws Exception {
        ViewAdWrapper viewAdWrapper = null;
        YandexMetrica.activate(context.getApplicationContext(), apiKey);

        // Only three banner sizes are mapped. Any other ad type, such as BANNER_120X600, finds no
        // entry, so the method logs and returns null.
        Map<AdType, AdSize> bannerSizeMappings = new HashMap<>();
        bannerSizeMappings.put(AdType.BANNER_320X50, AdSize.BANNER_320x50);
        bannerSizeMappings.put(AdType.BANNER_300X250, AdSize.BANNER_300x250);
        bannerSizeMappings.put(AdType.BANNER_728X90, AdSize.BANNER_728x90);
        AdSize targetSize = bannerSizeMappings.get(adType);

        if (targetSize == null) {
            AdClientLog.e("AdClientSDK", "Network doesn't support specified format", null);
        } else {
            AdView targetView = new AdView(context);
            targetView.setBlockId(blockId);
            targetView.setAdSize(targetSize);
            // Block ID, size, link mode and listener are all set before loadAd, so the first load
            // already uses them.
            targetView.shouldOpenLinksInApp(inApp);
            YandexBannerListener bannerListener = new YandexBannerListener(adClientView, inApp);
            targetView.setAdEventListener(bannerListener);
            targetView.loadAd(buildRequest(adClientView.getParamParser().getTargetingParams()));

            viewAdWrapper = new ViewAdWrapper(targetView) {
                @Override
                public void resume() {
                    // Resume and pause call the base wrapper first and then the AdView. Destroy
                    // releases the AdView before the base wrapper's cleanup.
                    super.resume();
                    if (getView() != null && getView() instanceof AdView) {
                        ((AdView) getView()).resume();
                    }
                }

                @Override
                public void pause() {
                    super.pause();
                    if (getView() != null && getView() instanceof AdView) {
                        ((AdView) getView()).pause();
                    }
                }

                @Override
                public void destroy() {
                    if (getView() != null && getView() instanceof AdView) {
                        ((AdView) getView()).destroy();
                    }
                    super.destroy();
                }
            };
        }
        return viewAdWrapper;
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView)
            throws Exception {
        YandexMetrica.activate(context.getApplicationContext(), apiKey);

        // Loading starts here, at request time, so that showAd can later display the loaded ad.
        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setBlockId(blockId);
        mInterstitialAd.shouldOpenLinksInApp(inApp);
        YandexInterstitialListener yandexInterstitialListener = new YandexInterstitialListener(adClientView, inApp);
        mInterstitialAd.setInterstitialEventListener(yandexInterstitialListener);
        mInterstitialAd.loadAd(buildRequest(adClientView.getParamParser().getTargetingParams()));

        return new ProvidedInterstitial(mInterstitialAd) {
            @Override
            public void destroy() {
                if (mInterstitialAd != null) {
                    // The SDK interstitial is released before the base wrapper's own cleanup.
                    mInterstitialAd.destroy();
                }
                super.destroy();
            }

            @Override
            public void showAd() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show();
                }
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd adClientNativeAd) throws Exception {
        // The native adapter receives the API key and block ID but not the in-app flag.
        return new YandexNativeAdAdapter(context, adClientNativeAd, apiKey, blockId);
    }

    // Falls back to the last known device location when targeting gives none
    private AdRequest buildRequest(TargetingParams params) {
        AdRequest.Builder builder = new com.yandex.mobile.ads.AdRequest.Builder();
        // An explicit targeting location takes priority over the app-wide one. Search queries are
        // comma-joined into one context query, so [shoes, boots] becomes "shoes,boots", and
        // keywords are copied into a new list as context tags.
        if (params != null) {
            if (params.getLocation() != null) {
                builder.withLocation(params.getLocation());
            }
            else if (AppState.getInstance().getLocation() != null) {
                builder.withLocation(AppState.getInstance().getLocation());
            }
            if (params.getSearchQueries() != null) {
                String delimiter = ",";
                String result = TextUtils.join(delimiter, params.getSearchQueries());
                builder.withContextQuery(result);
            }
            if (params.getKeywords() != null) {
                builder.withContextTags(new ArrayList<>(params.getKeywords()));
            }

        }
        else if (AppState.getInstance().getLocation() != null) {
            // Without targeting parameters only the app-wide location can be added, so context
            // query and tags stay unset.
            builder.withLocation(AppState.getInstance().getLocation());
        }
        return builder.build();
    }

}

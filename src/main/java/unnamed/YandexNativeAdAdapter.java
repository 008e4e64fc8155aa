/*
 * Wraps a single Yandex native ad so the client's native-ad view can display it. Construction
 * activates Yandex Metrica when an API key is given. load builds a loader for the block id and
 * sends a request carrying location, search queries and keyword tags. Its callback copies the
 * returned images and texts into the base wrapper's assets under fixed keys before reporting
 * success. render later binds the stored ad to a Yandex content or app-install view, looking up
 * each child view from the client renderer by the same keys; the stored ad object is the state
 * shared by load, render and destroy.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdImage;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;

import java.util.ArrayList;

public class YandexNativeAdAdapter extends NativeAdWrapper {

    /**
     * Reports load, failure and click events for this wrapper to the client as coming from the
     * YANDEX network; the empty anonymous body subclasses the handler without overriding anything.
     */
    final AdEventHandler abstractNativeAdListener = new AdEventHandler(AdNetwork.YANDEX) {
    };
    private String apiKey;
    private String blockId;
    /**
     * Null until one of the load callbacks succeeds, and again after destroy. render binds nothing
     * while it is null, and its runtime type chooses between the content view and the app-install
     * view.
     */
    private NativeGenericAd yandexNativeAd;

    /**
     * The API key only activates Yandex Metrica on the application context and is skipped when
     * empty; blockId is what load later requests ads for.
     */
    public YandexNativeAdAdapter(@NonNull Context context, AdClientNativeAd nativeAd, String apiKey, String blockId)
            throws Exception {
        super(context, nativeAd);
        this.apiKey = apiKey;
        this.blockId = blockId;

        if (!TextUtils.isEmpty(apiKey)) {
            YandexMetrica.activate(context.getApplicationContext(), apiKey);
        }

    }

    private boolean isContentAd() {
        return yandexNativeAd instanceof NativeContentAd;
    }

    /**
     * Returns as soon as the request is sent. The result arrives asynchronously through the
     * listener, which must succeed before render has anything to show.
     */
    @Override
    public void load(@NonNull final Context context) throws Exception {

        NativeAdLoaderConfiguration adLoaderConfiguration = new NativeAdLoaderConfiguration.Builder(blockId, true)
                .setImageSizes("small", "medium", "large")
                .build();

        // Built with the application context and held only in a local, so nothing in this class
        // keeps the loader after load returns.
        NativeAdLoader mNativeAdLoader = new NativeAdLoader(context.getApplicationContext(), adLoaderConfiguration);
        mNativeAdLoader.setOnLoadListener(new NativeAdLoader.OnLoadListener() {
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad: " + adRequestError.getDescription());
                abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Error code: " + adRequestError.getDescription());
            }

            @Override
            public void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAppInstallAd) {
                NativeAdAssets nativeAdAssets = nativeAppInstallAd.getAdAssets();

                // For app-install ads the main image is optional. Loading fails only when the
                // layout binds a main_img view but the ad has no image, and an image that arrives
                // without a bound view is still stored.
                boolean isImageViewBound = nativeAd.isViewBound("main_img");
                NativeAdImage mainImg = nativeAdAssets.getImage();
                if (mainImg == null && isImageViewBound) {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad:  Required image asset not present.", null);
                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Required image asset not present.");
                    return;
                } else if (mainImg != null) {
                    addImageAsset("main_img", new AssetImage(mainImg.getBitmap(),
                            mainImg.getWidth(), mainImg.getHeight()));
                }

                // Fall back to the favicon when no icon is provided
                NativeAdImage iconImg = nativeAdAssets.getIcon();
                if (iconImg != null) {
                    addImageAsset("icon_img", new AssetImage(iconImg.getBitmap(),
                            iconImg.getWidth(), iconImg.getHeight()));
                } else {
                    iconImg = nativeAdAssets.getFavicon();
                    if (iconImg != null) {
                        addImageAsset("icon_img", new AssetImage(iconImg.getBitmap(),
                                iconImg.getWidth(), iconImg.getHeight()));
                    }
                }

                // Text assets are stored unconditionally, possibly with null values from the ad;
                // the keys match those that render looks up and that isRequiredViewsPresent
                // checks.
                addTextAsset("title_asset", nativeAdAssets.getTitle());
                addTextAsset("description_asset", nativeAdAssets.getBody());
                addTextAsset("cta_asset", nativeAdAssets.getCallToAction());
                addTextAsset("sponsored_asset", nativeAdAssets.getSponsored());

                addTextAsset("age_asset", nativeAdAssets.getAge());
                addTextAsset("warning_asset", nativeAdAssets.getWarning());

                // The ad is stored only after its assets are copied and just before success is
                // reported, so render sees a fully populated ad.
                yandexNativeAd = nativeAppInstallAd;

                AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAppInstallAdLoaded");
                abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
            }

            @Override
            public void onContentAdLoaded(@NonNull NativeContentAd nativeContentAd) {
                NativeAdAssets nativeAdAssets = nativeContentAd.getAdAssets();

                boolean isImageViewBound = nativeAd.isViewBound("main_img");
                NativeAdImage mainImg = nativeAdAssets.getImage();

                // Content ads are stricter: loading fails unless the layout binds main_img and the
                // ad supplies an image. A layout without a main image view therefore never shows a
                // content ad.
                if (isImageViewBound && mainImg != null) {
                    addImageAsset("main_img", new AssetImage(mainImg.getBitmap(),
                            mainImg.getWidth(), mainImg.getHeight()));
                } else {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad:  Required image asset not present.", null);
                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Required image asset not present.");
                    return;
                }

                NativeAdImage iconImg = nativeAdAssets.getIcon();
                if (iconImg != null) {
                    addImageAsset("icon_img", new AssetImage(iconImg.getBitmap(),
                            iconImg.getWidth(), iconImg.getHeight()));
                } else {
                    iconImg = nativeAdAssets.getFavicon();
                    if (iconImg != null) {
                        addImageAsset("icon_img", new AssetImage(iconImg.getBitmap(),
                                iconImg.getWidth(), iconImg.getHeight()));
                    }
                }

                addTextAsset("title_asset", nativeAdAssets.getTitle());
                addTextAsset("description_asset", nativeAdAssets.getBody());
                addTextAsset("cta_asset", nativeAdAssets.getCallToAction());
                addTextAsset("sponsored_asset", nativeAdAssets.getSponsored());

                addTextAsset("age_asset", nativeAdAssets.getAge());
                addTextAsset("warning_asset", nativeAdAssets.getWarning());

                yandexNativeAd = nativeContentAd;

                AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onContentAdLoaded");
                abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
            }
        });

        // Location comes from targeting first, else from the app-wide location, which is also used
        // when targetingParams is null. Search queries are joined with commas into one context
        // query, so [shoes, boots] becomes "shoes,boots". Keywords are copied into a new list as
        // context tags.
        final AdRequest.Builder builder = new AdRequest.Builder();
        TargetingParams targetingParams = getNativeAd().getParamParser().getTargetingParams();
        if (targetingParams != null) {
            if (targetingParams.getLocation() != null) {
                builder.withLocation(targetingParams.getLocation());
            } else if (AppState.getInstance().getLocation() != null) {
                builder.withLocation(AppState.getInstance().getLocation());
            }
            if (targetingParams.getSearchQueries() != null) {
                final String separator = ",";
                final String result = TextUtils.join(separator, targetingParams.getSearchQueries());
                builder.withContextQuery(result);
            }
            if (targetingParams.getKeywords() != null) {
                builder.withContextTags(new ArrayList<>(targetingParams.getKeywords()));
            }
        } else if (AppState.getInstance().getLocation() != null) {
            builder.withLocation(AppState.getInstance().getLocation());

        }

        mNativeAdLoader.loadAd(builder.build());
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        if (yandexNativeAd != null) {
            // Only onAdLeftApplication is forwarded to the client, as a click; the closed and
            // opened events are just logged.
            yandexNativeAd.setAdEventListener(new NativeAdEventListener() {
                @Override
                public void onAdClosed() {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdClosed");
                }

                @Override
                public void onAdLeftApplication() {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdLeftApplication");
                    abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }

                @Override
                public void onAdOpened() {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdOpened");
                }
            });

            // The Yandex view copies the client view's width and height. When the client view has
            // no layout params yet, it uses match-parent width and wrap-content height.
            ViewGroup.LayoutParams params = adClientNativeAdView.getLayoutParams();
            FrameLayout.LayoutParams adMobViewLayoutParams =
                    new FrameLayout.LayoutParams(params != null ? params.width : FrameLayout.LayoutParams.MATCH_PARENT,
                            params != null ? params.height : FrameLayout.LayoutParams.WRAP_CONTENT);

            if (isContentAd()) {
                NativeContentAdView nativeContentAdView = new NativeContentAdView(adClientNativeAdView.getContext().getApplicationContext());
                nativeContentAdView.setLayoutParams(adMobViewLayoutParams);
                // The Yandex view is installed as the support view before binding. Each asset view
                // is found through the renderer under the key used when the asset was stored. The
                // casts require the layout to use ImageView, TextView and Button for those keys;
                // any other type throws ClassCastException.
                adClientNativeAdView.setCurrentSupportView(nativeContentAdView);
                nativeContentAdView.setIconView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                nativeContentAdView.setImageView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));

                nativeContentAdView.setTitleView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                nativeContentAdView.setBodyView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                nativeContentAdView.setCallToActionView((Button) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                nativeContentAdView.setAgeView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "age_asset"));
                nativeContentAdView.setSponsoredView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
                nativeContentAdView.setWarningView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "warning_asset"));

                // A bind failure is logged and swallowed. The unbound Yandex view stays installed
                // as the support view, and no failure is reported to the client.
                try {
                    ((NativeContentAd) yandexNativeAd).bindContentAd(nativeContentAdView);
                } catch (NativeAdException e) {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: bind error: " + e.getMessage(), e);
                }
            } else {
                // Any ad that is not a content ad is treated as an app-install ad, the only other
                // type the load listener stores.
                NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(adClientNativeAdView.getContext().getApplicationContext());
                nativeAppInstallAdView.setLayoutParams(adMobViewLayoutParams);
                adClientNativeAdView.setCurrentSupportView(nativeAppInstallAdView);

                nativeAppInstallAdView.setIconView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                nativeAppInstallAdView.setImageView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));

                nativeAppInstallAdView.setTitleView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                nativeAppInstallAdView.setBodyView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                nativeAppInstallAdView.setCallToActionView((Button) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                nativeAppInstallAdView.setAgeView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "age_asset"));
                nativeAppInstallAdView.setSponsoredView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
                nativeAppInstallAdView.setWarningView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "warning_asset"));

                try {
                    ((NativeAppInstallAd) yandexNativeAd).bindAppInstallAd(nativeAppInstallAdView);
                } catch (NativeAdException e) {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: bind error: " + e.getMessage(), e);
                }
            }
        }

        // Set on every render, whether or not an ad was bound.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public void destroy() {
        // Drops the reference to the loaded ad, so a later render binds nothing.
        if (yandexNativeAd != null) {
            yandexNativeAd = null;
        }
        super.destroy();
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }


    @Override
    public boolean isRequiredViewsPresent() {
        // All eight keys must be bound in the client layout, including the privacy icon and the
        // age and warning texts; the first missing one makes the check fail. main_img is not among
        // them, because load checks it separately per ad type.
        String[] MANDATORY_ASSETS = {"privacy_icon_img_asset", "title_asset", "cta_asset", "age_asset",
                "description_asset", "icon_img", "sponsored_asset", "warning_asset"};
        for (String asset : MANDATORY_ASSETS) {
            if (!nativeAd.isViewBound(asset)) {
                return false;
            }
        }

        return true;
    }
}

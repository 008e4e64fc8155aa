/*
 * Connects a myTarget NativeAd to NativeAdWrapper. The constructor only stores the slot id. load()
 * creates the NativeAd, copies targeting into its CustomParams, sets a listener and starts
 * loading. On load, banner fields become text and image assets. On show, an impression is reported
 * once a view has been registered. render moves the view registration to the current view, and
 * destroy unregisters it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.my.target.ads.CustomParams;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.models.ImageData;

import java.lang.ref.WeakReference;

public class MyTargetNativeAdapter extends NativeAdWrapper {

    /**
     * Set by render; onClick and onShow report nothing while it is null or its view has been
     * collected.
     */
    private WeakReference<AdClientNativeAdView> viewWeakReference;
    private NativeAd myTargetNativeAd;
    private int slotId;

    public MyTargetNativeAdapter(@NonNull final Context context, @NonNull final AdClientNativeAd nativeAd, int slotId) throws Exception {
        super(context, nativeAd);
        this.slotId = slotId;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {

        // Each load makes a new NativeAd for slotId and replaces the previous reference.
        myTargetNativeAd = new NativeAd(slotId, context);

        CustomParams customParams = myTargetNativeAd.getCustomParams();

        TargetingParams parser = getNativeAd().getParamParser().getTargetingParams();

        setUpCustomParams(customParams, parser);

        // Automatic image and video loading is off; fillNative passes image URLs and sizes on as
        // assets.
        myTargetNativeAd.setAutoLoadImages(false);
        myTargetNativeAd.setAutoLoadVideo(false);

        myTargetNativeAd.setListener(new NativeAd.NativeAdListener() {

            AdEventHandler delegate = new AdEventHandler(AdNetwork.MY_TARGET) {
            };

            @Override
            public void onLoad(@NonNull NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK",
                        "[MY_TARGET] [NATIVE] onLoad");

                // Assets are filled before onLoadedAd, so they exist when the load is announced.
                fillNative(nativeAd);

                delegate.onLoadedAd(context, getNativeAd(), true);

            }

            @Override
            public void onNoAd(String reason, @NonNull NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK",
                        "[MY_TARGET] [NATIVE] onNoAd");
                // myTarget's reason string is passed on as the failure reason.
                delegate.onFailedToReceiveAd(context, getNativeAd(), reason);
            }

            @Override
            public void onClick(@NonNull NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK",
                        "[MY_TARGET] [NATIVE] onClick");

                if (viewWeakReference != null && viewWeakReference.get() != null) {
                    delegate.onClickedAd(viewWeakReference.get().getContext(), getNativeAd());
                }
            }

            @Override
            public void onShow(@NonNull NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK",
                        "[MY_TARGET] [NATIVE] onShow");


                // Reports only while the impression flag is unset and a view is registered. It
                // then sets the showed-minimal-time and impression flags before calling
                // onReceivedAd.
                if (!isImpressionsSentBySupportNetwork() && viewWeakReference != null && viewWeakReference.get() != null) {
                    setShowedMinimalTimeFromSupportNetwork(true);
                    setImpressionsSentBySupportNetwork(true);
                    delegate.onReceivedAd(context, getNativeAd());
                }
            }

            @Override
            public void onVideoPlay(@NonNull NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK",
                        "[MY_TARGET] [NATIVE] onVideoPlay");
            }

            @Override
            public void onVideoPause(@NonNull NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK",
                        "[MY_TARGET] [NATIVE] onVideoPause");
            }

            @Override
            public void onVideoComplete(@NonNull NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK",
                        "[MY_TARGET] [NATIVE] onVideoComplete");
            }
        });
        myTargetNativeAd.load();
    }

    /**
     * Does nothing if either argument is null. Age is sent only when positive. Gender MALE becomes
     * 1 and any other non-null gender becomes 2, and the language string is passed unchanged.
     */
    private void setUpCustomParams(CustomParams customParams, TargetingParams parser) {
        if (customParams != null && parser != null) {
            if (parser.getAge() > 0) {
                customParams.setAge(parser.getAge());
            }
            if (parser.getGender() != null) {
                customParams.setGender(
                        parser.getGender() == Gender.MALE ? 1 : 2);
            }
            if (parser.getLanguage() != null) {
                customParams.setLang(parser.getLanguage());
            }
        }
    }

    /**
     * Title, description and CTA are always added. The icon and main image are added only when
     * present, with their real width and height.
     */
    private void fillNative(@NonNull final NativeAd nativeAd) {

        NativePromoBanner nativePromoBanner = nativeAd.getBanner();

        String title = nativePromoBanner.getTitle();
        addTextAsset("title_asset", title);

        String description = nativePromoBanner.getDescription();
        addTextAsset("description_asset", description);

        nativePromoBanner.getAgeRestrictions();

        nativePromoBanner.getDisclaimer();

        nativePromoBanner.getAdvertisingLabel();

        ImageData icon = nativePromoBanner.getIcon();
        if (icon != null) {
            addImageAsset("icon_img", new AssetImage(icon.getUrl(), icon.getWidth(), icon.getHeight()));
        }


        ImageData image = nativePromoBanner.getImage();
        if (image != null) {
            addImageAsset("main_img", new AssetImage(image.getUrl(), image.getWidth(), image.getHeight()));
        }

        String ctaText = nativePromoBanner.getCtaText();
        addTextAsset("cta_asset", ctaText);

        // "store" banners add the rating and use the category as subtitle. "web" banners use the
        // domain as subtitle. Any other type gets neither rating nor subtitle.
        if (nativePromoBanner.getNavigationType().equals("store")) {
            addTextAsset("rating_asset", String.valueOf(nativePromoBanner.getRating()));
            nativePromoBanner.getVotes();
            String category = nativePromoBanner.getCategory();
            addTextAsset("subtitle_asset", category);
            nativePromoBanner.getSubcategory();
        } else if (nativePromoBanner.getNavigationType().equals("web")) {
            String domain = nativePromoBanner.getDomain();
            addTextAsset("subtitle_asset", domain);
        }


    }

    @Override
    protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {

        if (myTargetNativeAd != null) {
            viewWeakReference = new WeakReference<>(adClientNativeAdView);
            // Unregistering first means a second render moves tracking to the new view instead of
            // registering two.
            myTargetNativeAd.unregisterView();
            myTargetNativeAd.registerView(adClientNativeAdView, getNativeAd().getRenderer().getClickableViews(adClientNativeAdView));
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // The impression waits for myTarget's onShow signal, which sets the flags above.
        return true;
    }

    @Override
    public void destroy() {
        if (myTargetNativeAd != null) {
            // The view is unregistered before the reference is dropped, so the SDK stops tracking
            // the old view.
            myTargetNativeAd.unregisterView();
        }
        myTargetNativeAd = null;
        super.destroy();
    }
}

/*
 * Connects a Pubnative PNRequest to NativeAdWrapper. load() sets global targeting and COPPA mode,
 * creates a PubnativeHelper and starts the request. On success, the ad model is stored in the
 * helper and read back as assets, including a privacy icon. render attaches impression and click
 * listeners and starts tracking on the view. It also makes the privacy icon open the content-info
 * URL. destroy detaches the listener and stops tracking.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.ArrayList;

import net.pubnative.sdk.core.Pubnative;
import net.pubnative.sdk.core.adapter.request.PubnativeHelper;
import net.pubnative.sdk.core.request.PNAdModel;
import net.pubnative.sdk.core.request.PNAdTargetingModel;
import net.pubnative.sdk.core.request.PNRequest;

public class PubnativeNativeAdapter extends NativeAdWrapper {

    private String appToken, placementName;
    /**
     * Created fresh on each load; fillNative stores the ad model in it, and render and destroy
     * read it back.
     */
    private PubnativeHelper pubnativeHelper;

    /**
     * One handler tagged PUBNATIVE_SDK reports load, failure, impression and click events.
     */
    private AdEventHandler abstractNativeAdListener = new AdEventHandler(AdNetwork.PUBNATIVE_SDK) {
    };

    public PubnativeNativeAdapter(@NonNull final Context context, @NonNull final AdClientNativeAd nativeAd, String appToken, String placementName) throws Exception {
        super(context, nativeAd);
        this.appToken = appToken;
        this.placementName = placementName;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {

        // Targeting is set through static Pubnative calls before the request starts.
        setUpCustomParams();

        pubnativeHelper = new PubnativeHelper();

        PNRequest request = new PNRequest();
        request.start(context, appToken, placementName, new PNRequest.Listener() {
            @Override
            public void onPNRequestLoadFinish(PNRequest request, final PNAdModel ad) {
                AdClientLog.d("AdClientSDK",
                        "[PUBNATIVE_SDK]: onPNRequestLoadFinish");
                fillNative(ad);
                abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
            }

            @Override
            public void onPNRequestLoadFail(PNRequest request, final Exception exception) {
                AdClientLog.d("AdClientSDK",
                        "[PUBNATIVE_SDK]: onPNRequestLoadFail");
                // The exception's message becomes the failure reason.
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), exception.getMessage());
                pubnativeHelper.stopTracking();
            }
        });
    }

    private void setUpCustomParams() {
        TargetingParams parser = getNativeAd().getParamParser().getTargetingParams();
        PNAdTargetingModel pnAdTargetingModel = new PNAdTargetingModel();
        // COPPA mode is on only when targeting marks the user as a child; a null parser turns it
        // off.
        Pubnative.setCoppaMode(parser != null && parser.isForChildren());
        if (parser != null) {
            if (parser.getAge() > 0) {
                pnAdTargetingModel.age = parser.getAge();
            }
            // For children, gender is not sent, but age and interests still are.
            if (parser.isForChildren()) {
                Pubnative.setCoppaMode(parser.isForChildren());
            } else {
                if (parser.getGender() != null) {
                    pnAdTargetingModel.gender = parser.getGender() == Gender.MALE ? "m" : "f";
                }
            }
            if (parser.getInterests().size() > 0) {
                // The interests are copied into a new list, so later changes to the parser's list
                // do not reach the model.
                pnAdTargetingModel.interests = new ArrayList<>(parser.getInterests());
            }
        }

        Pubnative.setTargeting(pnAdTargetingModel);
    }

    private void fillNative(@NonNull final PNAdModel adModel) {

        // The model must be set first; every getter below reads from it.
        pubnativeHelper.setAdModel(adModel);

        addTextAsset("title_asset",
                pubnativeHelper.getTitle());

        addTextAsset("description_asset",
                pubnativeHelper.getDescription());

        addImageAsset("icon_img",
                new AssetImage(pubnativeHelper.getIconUrl(), 0, 0));

        addImageAsset("main_img",
                new AssetImage(pubnativeHelper.getBannerUrl(), 0, 0));

        addTextAsset("cta_asset",
                pubnativeHelper.getCallToAction());

        // The star rating becomes its text form, for example 4.5 becomes "4.5".
        addTextAsset("rating_asset",
                String.valueOf(pubnativeHelper.getStarRating()));

        // Add privacy icon
        addImageAsset("privacy_icon_img_asset",
                new AssetImage(pubnativeHelper.getContentInfoImageUrl(), 0, 0));

    }

    @Override
    protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {

        adClientNativeAdView.setCurrentSupportView(null);

        // Listeners and tracking are set up only after a successful load has stored a model.
        if (pubnativeHelper != null && pubnativeHelper.getAdModel() != null) {
            pubnativeHelper.getAdModel().setListener(new PNAdModel.Listener() {
                @Override
                public void onPNAdImpression(PNAdModel adModel) {
                    AdClientLog.d("AdClientSDK",
                            "[PUBNATIVE_SDK]: onPNAdImpression");
                    // Impressions and clicks are reported with the rendered view's Context.
                    abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                }

                @Override
                public void onPNAdClick(PNAdModel adModel) {
                    AdClientLog.d("AdClientSDK",
                            "[PUBNATIVE_SDK]: onPNAdClick");
                    abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            });

            // The helper watches this view; destroy stops the tracking.
            pubnativeHelper.startTracking(adClientNativeAdView);

        }

        // track privacy icon
        ImageView pubnativePrivacyIconView = (ImageView) getNativeAd().getRenderer()
                .getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
        if (pubnativePrivacyIconView != null) {
            pubnativePrivacyIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pubnativeHelper != null && adClientNativeAdView != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The content-info click URL is opened with ACTION_VIEW from the view's
                        // Context.
                        intent.setData(Uri.parse(pubnativeHelper.getContentInfoClickUrl()));
                        adClientNativeAdView.getContext().startActivity(intent);
                    }
                }
            });
        }

        // This network shows its own privacy icon, wired above.
        setSupportNetworkHasPrivacyIcon(true);
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Impressions come from onPNAdImpression, not from the wrapper.
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }

    @Override
    public void destroy() {
        // The listener is detached first, then tracking stops, so no more impression or click
        // events reach the handler.
        if (pubnativeHelper != null) {
            PNAdModel model = pubnativeHelper.getAdModel();
            if (model != null) {
                model.setListener(null);
            }
            pubnativeHelper.stopTracking();
        }
        super.destroy();
    }
}

/*
 * Connects StartApp native ads to NativeAdWrapper. The constructor needs an Activity, initialises
 * StartAppSDK with targeting preferences and turns off the splash screen. load() requests one ad,
 * and onReceiveAd turns the first ad's details into assets and keeps them. render installs a click
 * listener that sends the click to StartApp and then reports it. The wrapper's impression call
 * sends the impression to StartApp and reports it. Each report uses a new AdEventHandler tagged
 * START_APP.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppNativeAdapter extends NativeAdWrapper {

    /**
     * Stored by fillNativeAd; click and impression sending do nothing while it is null.
     */
    private NativeAdDetails nativeAdDetails;

    public StartAppNativeAdapter(@NonNull final Context context, @NonNull final AdClientNativeAd nativeAd, String devId, boolean returnAds) throws Exception {
        super(context, nativeAd);

        // A non-Activity context is rejected before StartAppSDK.init runs.
        if (!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        } else {
            StartAppSDK.init((Activity) context, devId, getSdkAdPreferences(nativeAd.getParamParser().getTargetingParams()), returnAds);
            StartAppAd.disableSplash();
        }
    }

    /**
     * A null parser gives default preferences. Age is passed as given, even when 0. Gender MALE
     * maps to MALE and any other non-null gender maps to FEMALE.
     */
    private SDKAdPreferences getSdkAdPreferences(TargetingParams parser) {

        SDKAdPreferences sdkAdPreferences = new SDKAdPreferences();

        if (parser != null) {
            sdkAdPreferences.setAge(parser.getAge());

            if (parser.getGender() != null) {
                sdkAdPreferences.setGender(parser.getGender() == Gender.MALE
                        ? SDKAdPreferences.Gender.MALE
                        : SDKAdPreferences.Gender.FEMALE);
            }
        }

        return sdkAdPreferences;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {

        // A new StartAppNativeAd is made per load; the callback reads the Ad it receives rather
        // than this local.
        final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);

        NativeAdPreferences nativePrefs = new NativeAdPreferences();
        // Only one ad is requested, matching the index 0 read in onReceiveAd.
        nativePrefs.setAdsNumber(1);

        AdEventListener adEventListener = new AdEventListener() {

            AdEventHandler abstractNativeAdListener = new AdEventHandler(AdNetwork.START_APP) {
            };

            @Override
            public void onReceiveAd(final Ad ad) {
                // A null ad or one of another type is reported as a failure with no reason.
                if (ad != null && ad instanceof StartAppNativeAd) {
                    StartAppNativeAd startAppNativeAd = (StartAppNativeAd) ad;
                    NativeAdDetails nativeAdDetails = startAppNativeAd.getNativeAds().get(0);

                    // Assets are filled, and the details stored, before onLoadedAd is called.
                    fillNativeAd(nativeAdDetails);

                    abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
                } else {
                    abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
                }
            }

            @Override
            public void onFailedToReceiveAd(final Ad ad) {
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
            }
        };

        startAppNativeAd.loadAd(nativePrefs, adEventListener);
    }

    private void fillNativeAd(final NativeAdDetails nativeAdDetails) {

        this.nativeAdDetails = nativeAdDetails;

        addImageAsset("icon_img",
                new AssetImage(nativeAdDetails.getImageUrl(), 0, 0));

        addImageAsset("main_img",
                new AssetImage(nativeAdDetails.getSecondaryImageUrl(), 0, 0));

        addTextAsset("title_asset",
                nativeAdDetails.getTitle());

        addTextAsset("subtitle_asset",
                nativeAdDetails.getCategory());

        addTextAsset("description_asset",
                nativeAdDetails.getDescription());

        addTextAsset("rating_asset",
                String.valueOf(nativeAdDetails.getRating()));

        // The CTA text is the enum constant name of the campaign action.
        addTextAsset("cta_asset",
                nativeAdDetails.getCampaignAction().name());
    }

    @Override
    protected synchronized void render(@NonNull
                                       final AdClientNativeAdView adClientNativeAdView) {

        adClientNativeAdView.setCurrentSupportView(null);

        // On click, StartApp is sent the click first and the click is reported afterwards; nothing
        // happens before a load succeeds.
        getNativeAd().getRenderer().setOnClickListener(
                adClientNativeAdView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nativeAdDetails != null) {
                            nativeAdDetails.sendClick(adClientNativeAdView.getContext());

                            AdEventHandler abstractNativeAdListener =
                                    new AdEventHandler(AdNetwork.START_APP) {
                                    };
                            abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(),
                                    getNativeAd());
                        }
                    }
                });

        // StartApp supplies no privacy icon here.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public synchronized void sendImpressionsFromSupportNetwork(
            @NonNull final AdClientNativeAdView adClientNativeAdView) {

        // Only after a successful load does it send the impression to StartApp, set the impression
        // flag and call onReceivedAd.
        if (nativeAdDetails != null) {
            AdEventHandler abstractNativeAdListener =
                    new AdEventHandler(AdNetwork.START_APP) {
                    };

            nativeAdDetails.sendImpression(adClientNativeAdView.getContext());
            setImpressionsSentBySupportNetwork(true);
            abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());

        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // The impression is sent without waiting for a minimum showing time signal from StartApp.
        return false;
    }
}

/*
 * Connects the MobVista native ad SDK to NativeAdWrapper. The constructor rejects a non-Activity
 * context, initialises the SDK on a looper thread of its own and waits up to 500 ms for it. It
 * then builds an MvNativeHandler that requests one campaign and attaches a listener. load() starts
 * the request, and the listener turns the first campaign into text and image assets and keeps it
 * for render. render registers the view with that campaign, and destroy releases the handler and
 * stops the looper thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.util.AdClientLog;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobVistaNativeAdapter extends NativeAdWrapper {

    private MvNativeHandler nativeHandle;
    /**
     * Set by render and read by onAdClick to get a Context. It is held weakly, so once the view is
     * collected, clicks are only logged.
     */
    private WeakReference<AdClientNativeAdView> viewReference;
    /**
     * First campaign of a successful load, passed to registerView in render and cleared by
     * destroy.
     */
    private Campaign mCampaign;
    /**
     * Set by whichever of onAdLoaded or onAdLoadError runs first, so the event handler hears at
     * most one load outcome and later callbacks are only logged.
     */
    private boolean isReceivedCallback = false;
    /**
     * Written on the SDK thread and read and nulled by destroy on another thread, hence volatile.
     */
    private volatile Looper sdkLooper;

    public MobVistaNativeAdapter(@NonNull final Context context, @NonNull
    final AdClientNativeAd nativeAd, final String applicationId, final String apiKey, String unitId) throws Exception {
        super(context, nativeAd);

        // Checked before any SDK work, so a non-Activity context leaves the SDK uninitialised and
        // the adapter unbuilt.
        if (!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }

        // The SDK is initialised on its own looper thread; wait briefly for it before going on
        final Thread thread = new Thread() {
            @Override
            public void run() {
                // The SDK is initialised on this thread, so it needs its own Looper. Looper.loop()
                // keeps the thread alive processing messages until destroy quits it.
                Looper.prepare();
                sdkLooper = Looper.myLooper();
                MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                Map<String, String> map = sdk.getMVConfigurationMap(applicationId, apiKey);
                // Static SDK flags, set before sdk.init runs.
                MobVistaConstans.PRELOAD_RESULT_IN_SUBTHREAD = true;
                MobVistaConstans.INIT_UA_IN = true;
                sdk.init(map, context);
                Looper.loop();
            }
        };

        thread.start();

        try {
            // The looping thread runs until destroy, so join normally returns after the 500 ms timeout,
            // finished or not. An interrupt is only logged and construction carries on.
            thread.join(500);
        } catch (InterruptedException e) {
            Log.d("AdClientSDK",
                    "InterruptedException : " + e.getMessage());
        }


        Map<String, Object> preloadData = new HashMap<String, Object>();
        preloadData.put("layout_type", 0);
        preloadData.put("unit_id", unitId);
        preloadData.put("isPreloadImg", Boolean.valueOf(false));
        preloadData.put("ad_num", 1);


        // ad_num 1 asks the handler for a single campaign; onAdLoaded still reads only index 0.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(unitId);
        properties.put("ad_num", 1);


        nativeHandle = new MvNativeHandler(properties, context);
        nativeHandle.setAdListener(new NativeListener.NativeAdListener() {

            // One handler tagged MOBVISTA receives the load, failure and click events of this
            // listener.
            final AdEventHandler abstractNativeAdListener = new AdEventHandler(AdNetwork.MOBVISTA) {
            };

            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {

                AdClientLog.d("AdClientSDK",
                        "[MOBVISTA] [NATIVE]: onAdLoaded");

                // Only the first load result is reported
                if (!isReceivedCallback) {
                    isReceivedCallback = true;

                    // A null or empty list is reported as a failure with the text "No
                    // campaign...". It still consumes the single allowed callback.
                    if (campaigns != null && campaigns.size() > 0) {

                        AdClientLog.d("AdClientSDK",
                                "[MOBVISTA] [NATIVE] onAdLoaded : "
                                        + "campaigns.size() = " + campaigns.size());

                        // Assets are filled before onLoadedAd is called, so they exist when the
                        // load is announced.
                        fillNativeAd(campaigns.get(0));
                        mCampaign = campaigns.get(0);
                        abstractNativeAdListener.onLoadedAd(context,
                                nativeAd,
                                true);
                    } else {
                        AdClientLog.d("AdClientSDK",
                                "[MOBVISTA]  [NATIVE]onAdLoaded: No campaign...");
                        abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "No campaign...");
                    }
                }

            }

            @Override
            public void onAdLoadError(String message) {

                AdClientLog.d("AdClientSDK",
                        "[MOBVISTA] [NATIVE] onAdLoadError "
                                + "message = " + message);

                if (!isReceivedCallback) {
                    isReceivedCallback = true;

                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, message);
                }

            }

            @Override
            public void onAdClick(Campaign campaign) {

                AdClientLog.d("AdClientSDK",
                        "[MOBVISTA] [NATIVE] onAdClick");

                // A click that arrives before render, or after the view was collected, is not
                // reported.
                if (viewReference != null && viewReference.get() != null) {
                    abstractNativeAdListener.onClickedAd(viewReference.get().getContext(), nativeAd);
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                AdClientLog.d("AdClientSDK",
                        "[MOBVISTA] [NATIVE] onAdFramesLoaded");
            }
        });
    }

    @Override
    public void load(@NonNull Context context) throws Exception {

        // Nothing is reported synchronously; the outcome arrives through the listener set in the
        // constructor.
        nativeHandle.load();
    }

    /**
     * Both images get a size of 0 by 0 because the campaign gives only URLs. The numeric rating is
     * turned into its text form with String.valueOf.
     */
    private void fillNativeAd(Campaign campaign) {

        addImageAsset("icon_img",
                new AssetImage(campaign.getIconUrl(), 0, 0));

        addImageAsset("main_img",
                new AssetImage(campaign.getImageUrl(), 0, 0));

        addTextAsset("title_asset",
                campaign.getAppName());

        addTextAsset("description_asset",
                campaign.getAppDesc());

        addTextAsset("rating_asset",
                String.valueOf(campaign.getRating()));

        addTextAsset("cta_asset",
                campaign.getAdCall());

    }

    @Override
    protected synchronized void render(@NonNull
                                       final AdClientNativeAdView adClientNativeAdView) {

        // Clears any support view before this network's registration.
        adClientNativeAdView.setCurrentSupportView(null);

        if (nativeHandle != null) {
            viewReference = new WeakReference<>(adClientNativeAdView);
            // mCampaign is null here if render runs before a successful load.
            nativeHandle.registerView(adClientNativeAdView, getNativeAd().getRenderer().getClickableViews(adClientNativeAdView), mCampaign);
        }

        // This network supplies no privacy icon of its own.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Impressions are counted by the MobVista SDK, not by the wrapper.
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }

    @Override
    public void destroy() {

        if (nativeHandle != null) {
            // The handler is released first, then quitting the looper ends the thread started in
            // the constructor.
            nativeHandle.release();
        }

        if (sdkLooper != null) {
            sdkLooper.quit();
            sdkLooper = null;
        }

        mCampaign = null;
        super.destroy();
    }

}

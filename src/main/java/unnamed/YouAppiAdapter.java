/*
 * Adapts the YouAPPi SDK for interstitial and rewarded video ads; banners throw
 * UnsupportedOperationException. Each request initialises the SDK with the app token, routes its
 * logging into AdClientLog, creates the ad object for an ad unit ID, attaches a listener and
 * starts loading. The interstitial format, static or video, is fixed at construction from the
 * configured type, and each request overwrites the ad unit ID field. showAd plays the ad only when
 * the SDK reports it available; if not, the listener reports a failure.
 */
package unnamed;

import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.youappi.ai.sdk.YouAPPi;
import com.youappi.ai.sdk.ads.YAInterstitialAd;
import com.youappi.ai.sdk.ads.YAInterstitialVideoAd;
import com.youappi.ai.sdk.ads.YARewardedVideoAd;
import com.youappi.ai.sdk.logic.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class YouAppiAdapter extends AdNetworkAdapter {

    enum InterstitialType {
        INTERSTITIAL,
        VIDEO_INTERSTITIAL
    }
    private String appToken;

    /**
     * Defaults to the static format. The constructor changes it only when INTERSTITIAL_TYPE
     * exactly names an enum constant.
     */
    private InterstitialType interstitialType = InterstitialType.INTERSTITIAL;

    private String adUnitId;

    private String rewardedAdUnitId;

    public YouAppiAdapter(AdNetwork adNetwork, JSONObject staticParams) throws JSONException {
        super(adNetwork);
        appToken = getAdNetworkParameter(staticParams, ConfigKey.APP_TOKEN);
        // The rewarded ad unit ID is optional and stays null when absent, while a missing app
        // token fails construction.
        rewardedAdUnitId = staticParams.optString(ConfigKey.AD_UNIT_ID.getValue(), null);
        // valueOf throws for a missing key and for any name other than INTERSTITIAL or
        // VIDEO_INTERSTITIAL, case-sensitive, so "video_interstitial" fails. Either way the
        // default stays and only a debug line is logged.
        try {
            interstitialType = InterstitialType
                    .valueOf(getAdNetworkParameter(staticParams, ConfigKey.INTERSTITIAL_TYPE));
        } catch (Exception e) {
            AdClientLog.d("AdClientSDK", "[Youappi]: is rewarded type");
        }
    }


    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType,
                                         AbstractAdClientView adClientView, boolean dueToVisibilityChange)
            throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(
            Context context, final AbstractAdClientView adClientView) throws Exception {
        // The SDK is initialised and its log listener set on every request, interstitial or
        // rewarded, before any ad object is obtained.
        YouAPPi.init(context, appToken);
        YouAPPi.getInstance().setLogListener(new Logger.LogListener() {
            @Override
            public void log(String tag, String message) {
                AdClientLog.d("AdClientSDK", ": [" + tag + "]: " + message);
            }
        });

        // Pick the video or the static interstitial format from the configured interstitialType
        // VIDEO_INTERSTITIAL maps to 0 and INTERSTITIAL to 1.
        int  n = interstitialType == InterstitialType.VIDEO_INTERSTITIAL ? 0 : 1;
        switch (n) {
            case 0:
                // The video and static formats use fixed ad unit IDs, unlike the rewarded path,
                // which uses the configured one.
                adUnitId = "VideoYouappi";
                AdClientLog.d("AdClientSDK", " YAInterstitialVideoAd ");
                final YAInterstitialVideoAd interstitialVideoAd = YouAPPi.getInstance().interstitialVideoAd(adUnitId);
                final YouAppiInterstitialVideoListener listener = new YouAppiInterstitialVideoListener(adClientView);
                interstitialVideoAd.setInterstitialVideoAdListener(listener);
                // load runs before the wrapper is returned, so the ad can become available before
                // showAd checks isAvailable.
                interstitialVideoAd.load();
                return new ProvidedInterstitial(interstitialVideoAd) {

                    @Override
                    public void showAd() {
                        if (interstitialVideoAd != null && interstitialVideoAd.isAvailable()) {
                            interstitialVideoAd.show();
                        }  else {
                            listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                        }
                    }
                };
            case 1:
                adUnitId = "InterstitialYouappi";
                AdClientLog.d("AdClientSDK", " YAInterstitialAd ");
                final YAInterstitialAd interstitialAd = YouAPPi.getInstance().interstitialAd(adUnitId);
                final YouAppiInterstitialListener interstitialAdListener = new YouAppiInterstitialListener(adClientView);
                interstitialAd.setInterstitialAdListener(interstitialAdListener);
                interstitialAd.load();
                return new ProvidedInterstitial(interstitialAd) {

                    @Override
                    public void showAd() {
                        if (interstitialAd != null && interstitialAd.isAvailable()) {
                            interstitialAd.show();
                        }  else {
                            interstitialAdListener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                        }
                    }
                };
        }

        // The switch has no default, so Java needs a return here. n is always 0 or 1, so no value
        // reaches it.
        return null;
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(Context context, final AbstractAdClientView adClientView) throws Exception {
        // The shared field takes the configured rewarded ID, which is null when AD_UNIT_ID was
        // absent.
        adUnitId = rewardedAdUnitId;
        YouAPPi.init(context, appToken);
        YouAPPi.getInstance().setLogListener(new Logger.LogListener() {
            @Override
            public void log(String tag, String message) {
                AdClientLog.d("AdClientSDK", ": [" + tag + "]: " + message);
            }
        });

        final YARewardedVideoAd rewardedVideoAd = YouAPPi.getInstance().rewardedVideoAd(adUnitId);
         final YouAppiRewardedListener listener = new YouAppiRewardedListener(adClientView);
        rewardedVideoAd.setRewardedVideoAdListener(listener);
        rewardedVideoAd.load();
        return new RewardedAdWrapper(rewardedVideoAd){

            @Override
            public void showAd() {
                // Availability is checked at show time. If the ad has not become available, the
                // listener receives a failure instead of a show.
                if (rewardedVideoAd != null && rewardedVideoAd.isAvailable()) {
                    rewardedVideoAd.show();
                }  else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                }
            }
        };
    }

}

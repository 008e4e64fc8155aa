/*
 * Adapts Unity Ads for interstitial and rewarded ads; banners throw UnsupportedOperationException.
 * Each request builds a new listener bound to the placement ID and installs it as the SDK's
 * listener. If the SDK is already initialised, the listener is told of a load at once. Otherwise
 * the SDK is initialised and the listener's timer starts. Showing plays the placement only when
 * the SDK reports it ready; if not, the listener gets a failure.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdsAdapter extends AdNetworkAdapter {

    private String gameId;
    private String placementId;

    private UnityAdsListener listener;

    public UnityAdsAdapter(AdNetwork adNetwork, JSONObject jsonObject) throws JSONException {
        super(adNetwork);
        gameId = getAdNetworkParameter(jsonObject, ConfigKey.GAME_ID);
        try {
            // The placement ID is optional: when missing it is logged and stays null, whereas a
            // missing game ID fails construction.
            placementId = getAdNetworkParameter(jsonObject, ConfigKey.PLACEMENT_ID_UNITY_ADS);
        } catch (JSONException e) {
            AdClientLog.d("AdClientSDK", "UnityAds: Cannot get placementId", e);
        }
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType,
                                         AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(final Context context,
                                                        final AbstractAdClientView adClientView) throws Exception {
        initAd(context, adClientView);

        return new ProvidedInterstitial(listener) {
            @Override
            public void showAd() {
                UnityAdsAdapter.this.show(context, adClientView);
            }
        };
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(final Context context, final AbstractAdClientView adClientView) throws Exception {
        listener = new UnityAdsListener(adClientView, placementId);
        initAd(context, adClientView);
        return new RewardedAdWrapper(listener) {

            @Override
            public void showAd() {
                UnityAdsAdapter.this.show(context, adClientView);
            }
        };
    }

    private void initAd(Context context, final AbstractAdClientView adClientView) {
        listener = new UnityAdsListener(adClientView, placementId);
        boolean testMode = AbstractAdClientView.isTestMode();
        AdClientLog.d("AdClientSDK", "[UNITY] [" + adClientView.getAdType().toString() + "]: " +
                "UnityAds.isInitialized(): " + UnityAds.isInitialized() +
                ", UnityAds.isReady(placementId) = " + UnityAds.isReady(placementId));

        // Setting the listener replaces the one installed by any earlier request.
        UnityAds.setListener(listener);
        UnityAds.setDebugMode(testMode);

        // When the SDK is already initialised, the load is signalled directly and no timer is
        // started. Only a fresh initialize starts the timer.
        if (UnityAds.isInitialized()) {
            listener.onUnityAdsLoadedAd();
        } else {
            UnityAds.initialize((Activity) context, gameId, listener);
            listener.startTimer();
        }
    }

    private void show(Context context, AbstractAdClientView adClientView) {
        // Readiness is checked at show time rather than at request time, so a placement that
        // became ready after the request still plays.
        if (UnityAds.isReady(placementId)) {
            UnityAds.show((Activity) context, placementId);
        } else {
            listener.onFailedToReceiveAd(adClientView,
                    "Error displaying " + adClientView.getAdType().toString() + " ad");
        }
    }
}

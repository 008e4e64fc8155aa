/*
 * Adapts the Chartboost SDK, driven entirely through static calls, for interstitial and rewarded
 * video ads; banner requests throw UnsupportedOperationException. Each provider call starts
 * Chartboost with the configured app id and signature and makes a new listener the global
 * delegate. It then turns off auto-caching, replays the Activity onCreate and onStart hooks, and
 * caches the 'Default' location. The returned wrapper shows from that location and forwards pause,
 * resume and destroy to Chartboost's Activity hooks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostAdNetwork extends AdNetworkAdapter {

    private String appID;
    private String appSignature;

    public ChartboostAdNetwork(AdNetwork adNetwork, JSONObject adNetworkConfig) throws JSONException {
        super(adNetwork);
        appID = getAdNetworkParameter(adNetworkConfig, ConfigKey.APPLICATION_ID);
        appSignature = getAdNetworkParameter(adNetworkConfig, ConfigKey.APP_SIGNATURE);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType,
                                         AbstractAdClientView sdkAdView, boolean isSDKRenderingViewIsVisible) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, final AbstractAdClientView sdkAdView) throws Exception {
        // The Context must be an Activity; any other Context makes this cast throw
        // ClassCastException before any setup happens.
        Chartboost.startWithAppId((Activity) context, appID, appSignature);
        final ChartboostInterstitialListener listener = new ChartboostInterstitialListener(sdkAdView);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        // The delegate is global, so a later interstitial or rewarded request replaces this
        // listener for all Chartboost events.
        Chartboost.setDelegate(listener);
        // With auto-caching off, only the explicit cache call below fetches an ad, so showAd
        // depends on it having run.
        Chartboost.setAutoCacheAds(false);
        Chartboost.onCreate((Activity) context);
        Chartboost.onStart((Activity) context);
        Chartboost.cacheInterstitial("Default");
        return new ProvidedInterstitial(listener) {
            @Override
            public void showAd() {
                // Exceptions thrown while showing are caught and reported through the listener
                // rather than reaching the caller.
                try {
                    Chartboost.showInterstitial("Default");
                } catch (Exception e) {
                    listener.onFailed("Error displaying interstitial ad");
                }
            }

            @Override
            public void pause() {
                Chartboost.onPause((Activity) context);
            }

            @Override
            public void resume() {
                Chartboost.onResume((Activity) context);
            }

            @Override
            public void destroy() {
                Chartboost.onDestroy((Activity) context);
            }
        };
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(Context context, AbstractAdClientView clientView) throws Exception {
        Chartboost.startWithAppId((Activity) context, appID, appSignature);
        final ChartboostRewardedListener listener = new ChartboostRewardedListener(clientView);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.setDelegate(listener);
        Chartboost.setAutoCacheAds(false);
        Chartboost.onCreate((Activity) context);
        Chartboost.onStart((Activity) context);
        Chartboost.cacheRewardedVideo("Default");
        return new RewardedAdWrapper(listener) {
            @Override
            public void showAd() {
                // The rewarded video is shown only when it is cached for 'Default'; otherwise the
                // listener reports a failure.
                if (Chartboost.hasRewardedVideo("Default")) {
                    Chartboost.showRewardedVideo("Default");
                } else {
                    listener.onFailed("Error displaying rewarded ad");
                }
            }

            @Override
            public void pause() {
                Chartboost.onPause((Activity) context);
            }

            @Override
            public void resume() {
                Chartboost.onResume((Activity) context);
            }

            @Override
            public void destroy() {
                Chartboost.onDestroy((Activity) context);
            }
        };
    }

}

/*
 * Relays an ad network's outcome to an AdClientNativeAd. On success it logs and posts a Runnable
 * through the ad that reports the impression unless told to skip it. On failure it logs the
 * message, records an error statistic and reports the failed request to the server. Load and click
 * events go straight to the ad, and the AdNetwork given to the constructor names the network in
 * the success and failure debug logs.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.util.AdClientLog;

public abstract class AdEventHandler {
    protected Context context;
    private final AdNetwork adNetwork;

    public AdEventHandler(final AdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    /**
     * Defaults skipOnImpression to false, so this overload always leads to an impression report.
     */
    public void onReceivedAd(Context context, AdClientNativeAd adClientNativeAd) {
        onReceivedAd(context, adClientNativeAd, false);
    }

    public void onReceivedAd(final Context context, final AdClientNativeAd adClientNativeAd, final boolean skipOnImpression) {
        if (adClientNativeAd == null) {
            AdClientLog.w("AdClientSDK", "No source view found. Aborting impression synchronization", null);
            return;
        }

        AdClientLog.d("AdClientSDK", "(" + adNetwork.name() + ")Successful ad request...");

        // The skip check runs inside the Runnable, so reportImpression happens only when the ad
        // runs it, not during this call; with skipOnImpression true the Runnable is still posted
        // but does nothing.
        adClientNativeAd.postRunnable(context, new Runnable() {
            @Override
            public void run() {
                if (!skipOnImpression) {
                    onImpression(context, adClientNativeAd);
                }
            }
        });
    }

    public void onLoadedAd(Context context, AdClientNativeAd adClientNativeAd, boolean isLoaded) {
        adClientNativeAd.notifyLoaded(context, null, isLoaded);
    }

    private void onImpression(Context context, AdClientNativeAd adClientNativeAd) {
        adClientNativeAd.reportImpression(context);
        AdClientLog.d("AdClientSDK", "(" + adNetwork.name() + ")Informing server for successful...");
    }

    public void onFailedToReceiveAd(Context context, AdClientNativeAd adClientNativeAd) {
        onFailedToReceiveAd(context, adClientNativeAd, null);
    }

    public void onFailedToReceiveAd(Context context, AdClientNativeAd adClientNativeAd, String message) {
        if (adClientNativeAd == null) {
            AdClientLog.w("AdClientSDK", "No source view found. Aborting impression synchronization", null);
            return;
        }

        // A null message falls back to a generic text, so the contains check and the log and
        // report calls below always get a value.
        if (message == null) {
            message = "Failed to receive Ad";
        }

        AdClientLog.e("AdClientSDK", message, null);

        // A message containing NO_AD_AVAILABLE is still logged and reported to the server, but it
        // is not counted as an ad error statistic.
        if (!message.contains("NO_AD_AVAILABLE")) {
            adClientNativeAd.getStatistics().trackEvent(context, TypeStatistic.STATISTIC_EVENT_AD_ERROR, message);
        }

        AdClientLog.d("AdClientSDK", "(" + adNetwork.name() + ")Informing server for unsuccessful request");

        // Inform server
        adClientNativeAd.reportRequestResult(context, Log.ERROR, message, null, false);
    }

    public void onClickedAd(Context context, AdClientNativeAd adClientNativeAd) {
        adClientNativeAd.reportClick(context);
    }
}

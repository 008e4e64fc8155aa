package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import unnamed.TrackingHelper;

/**
 * Turns the callbacks of an ad network's SDK into ad view events: received (shown), loaded,
 * failed, clicked. The network only labels log lines.
 */
public abstract class AbstractListener {

    private final AdNetwork adNetwork;

    public AbstractListener(AdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    /**
     * The network's ad is shown: the view becomes visible and the impression is counted. A banner
     * reports no load apart from this, so its load ends here too.
     */
    public void onReceivedAd(AbstractAdClientView adClientView) {
        AdClientLog.d("AdClientSDK", "(" + adNetwork + ") Successful ad request...");
        if (adClientView == null) {
            AdClientLog.w("AdClientSDK", "No source view found. Aborting impression synchronization", null);
            return;
        }
        adClientView.setAdRequest(null);
        adClientView.setVisibility(View.VISIBLE);
        adClientView.notifyImpression();
        TrackingHelper.trackImpression(adClientView);
    }

    /**
     * The network's ad has loaded; a loaded interstitial can then be shown.
     */
    public void onLoadedAd(AbstractAdClientView adClientView, boolean loaded) {
        AdClientLog.d("AdClientSDK", "(" + adNetwork + ") Ad loaded: " + loaded);
        if (loaded) {
            adClientView.setAdRequest(null);
        }
    }

    /**
     * Counts an impression the network reports apart from showing the ad.
     */
    public void onImpression(AbstractAdClientView adClientView) {
        TrackingHelper.trackImpression(adClientView);
    }

    public void onFailedToReceiveAd(AbstractAdClientView adClientView) {
        onFailedToReceiveAd(adClientView, null);
    }

    /**
     * The network has no ad: the error is counted and the view tries its next network.
     */
    public void onFailedToReceiveAd(AbstractAdClientView adClientView, String message) {
        if (message == null) {
            message = "Failed to receive Ad";
        }
        AdClientLog.e("AdClientSDK", "(" + adNetwork + ") " + message, null);
        if (adClientView == null) {
            return;
        }
        adClientView.getStatisticWorker().sendEvent(adClientView.getContext(), TypeStatistic.STATISTIC_EVENT_AD_ERROR, message);
        adClientView.requestNextAd();
    }

    /**
     * The user opened the ad: a click.
     */
    public void onShowAdScreen(AbstractAdClientView adClientView) {
        AdClientLog.d("AdClientSDK", "(" + adNetwork + ") Ad clicked");
        startClickSync(adClientView);
    }

    public static void startClickSync(AbstractAdClientView adClientView) {
        TrackingHelper.trackClick(adClientView);
    }
}

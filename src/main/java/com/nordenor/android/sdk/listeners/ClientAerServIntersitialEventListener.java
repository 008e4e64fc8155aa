/*
 * Routes AerServ interstitial events for one ad view onto the activity's UI thread and through
 * AbstractListener. Unlike the banner listener it does not play on preload: it reports the ad as
 * loaded. Impressions, clicks, dismissal and failures map to received, clicked, closed and
 * failed-then-next-network. setInterstitial must be called before preload readiness arrives, or
 * the ad is reported as not loaded.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;

import java.util.List;

/**
 * AerServ interstitial events, passed to the ad view on the activity's UI thread: a preloaded
 * interstitial is ready to show.
 */
public class ClientAerServIntersitialEventListener extends AbstractListener implements AerServEventListener {

    private final Activity activity;
    private final AbstractAdClientView adClientView;
    /**
     * Not final: it stays null until setInterstitial is called, and PRELOAD_READY reads it.
     */
    private AerServInterstitial interstitial;

    public ClientAerServIntersitialEventListener(final Activity activity, final AbstractAdClientView adClientView) {
        super(AdNetwork.AER_SERV);
        this.activity = activity;
        this.adClientView = adClientView;
    }

    public void setInterstitial(AerServInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onAerServEvent(final AerServEvent event, final List<Object> args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case PRELOAD_READY:
                        // A preload that arrives before setInterstitial reports loaded as false,
                        // so the view's ad request is not cleared.
                        onLoadedAd(adClientView, interstitial != null);
                        break;
                    case AD_IMPRESSION:
                        onReceivedAd(adClientView);
                        break;
                    case AD_CLICKED:
                        onShowAdScreen(adClientView);
                        break;
                    case AD_DISMISSED:
                        // Dismissal of the full-screen ad is passed straight to the view as a
                        // close.
                        adClientView.notifyClosed();
                        break;
                    case AD_FAILED:
                        // The not-loaded report precedes the failure, which sends the error
                        // statistic and requests the next ad.
                        onLoadedAd(adClientView, false);
                        onFailedToReceiveAd(adClientView, args == null || args.isEmpty() ? null : String.valueOf(args.get(0)));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}

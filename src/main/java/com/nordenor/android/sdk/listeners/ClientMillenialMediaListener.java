package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;

/**
 * Bridges Millennial Media request callbacks to the ad view. When an interstitial is held, its
 * loads are reported through onLoadedAd; every other completion is reported through onReceivedAd.
 */
public class ClientMillenialMediaListener extends AbstractListener implements RequestListener {

    private final AbstractAdClientView adClientView;
    private MMInterstitial interstitial;

    public ClientMillenialMediaListener(final AbstractAdClientView adClientView, final MMInterstitial interstitial) {
        super(AdNetwork.MILLENNIAL_MEDIA);
        this.adClientView = adClientView;
        this.interstitial = interstitial;
    }

    /**
     * Called when an ad overlay has been launched.
     *
     * @param ad the ad whose overlay was launched.
     */
    @Override
    public void MMAdOverlayLaunched(MMAd ad) {
    }

    /**
     * Called when an ad overlay has been closed.
     *
     * @param ad the ad whose overlay was closed.
     */
    @Override
    public void MMAdOverlayClosed(MMAd ad) {
    }

    /**
     * This method will be called when an MMAdView is caching its ad.
     * If such is the case the Ad request is still ongoing until the requestCompleted or requestFailed method is called.
     *
     * @param ad the ad which has started caching.
     * @see requestCompleted
     * @see requestFailed
     */
    @Override
    public void MMAdRequestIsCaching(MMAd ad) {
    }

    /**
     * This method will be called when an ad request has completed successfully.
     * In this case the ad has been cached and is ready to be show.
     *
     * @param ad the ad which has completed successfully.
     */
    @Override
    public void requestCompleted(MMAd ad) {
        // A null interstitial means banner use, so every completion then goes to the else branch.
        // Completing a request does not by itself make an interstitial loaded: it counts as loaded
        // only if the cached ad is available, and otherwise it is a failure.
        if (ad instanceof MMInterstitial && interstitial!=null) {
            if (interstitial.isAdAvailable()) {
                onLoadedAd(adClientView, true);
            } else {
                String errMessage = "MillenialMedia: Ad is not available. Cached ad is not ready to view.";
                onFailedToReceiveAd(adClientView, errMessage);
            }
        } else {
            onReceivedAd(adClientView);
        }
    }

    /**
     * This method will be called when an ad request has failed to retrieve an ad.
     * A MMException will provide the specific Id and message corresponding to the type of failure.
     * If an ad is caching it will not receive this callback.
     *
     * @param ad the ad which has failed.
     * @see MMException#getCode()
     */
    @Override
    public void requestFailed(MMAd ad, MMException e) {
        // A negative load result comes first, then the failure text, e.g. "MillenialMedia: Error
        // code: [<code>], message: [ : <message>]".
        onLoadedAd(adClientView, false);
        String errMessage = "MillenialMedia: Error code: [" + e.getCode() + "]";
        errMessage += ", message: [ : " + e.getMessage() + "]";
        onFailedToReceiveAd(adClientView, errMessage);
    }


    /**
     * This method will be called when the user has tapped to go to a clickthrough such as a landing page.
     * The application will lose focus as a new activity is launched by this callback.
     *
     * @param ad the ad for which the clickthrough is being launched.
     */
    @Override
    public void onSingleTap(MMAd ad) {
        // A tap that opens a clickthrough counts as showing the ad screen.
        onShowAdScreen(adClientView);
    }
}

package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

/**
 * Serves both the banner and the interstitial callbacks of one ad SDK for a single view. Banner
 * results map straight to received or failed. An interstitial result drives the ready flag through
 * onLoadedAd only when the view is in interstitial mode and the callback's object is the view's
 * own interstitial. Otherwise the result is treated like a banner result. Error codes become
 * messages through getMessage.
 */
public class ClientInMobiListener extends AbstractListener implements IMBannerListener, IMInterstitialListener {

    private final AbstractAdClientView adClientView;

    public ClientInMobiListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.IN_MOBI);
        this.adClientView = adClientView;
    }

    @Override
    public void onBannerRequestFailed(IMBanner banner, IMErrorCode code) {
        onFailedToReceiveAd(adClientView, getMessage(code));
    }

    @Override
    public void onBannerRequestSucceeded(IMBanner banner) {
        onReceivedAd(adClientView);
    }

    @Override
    public void onBannerInteraction(IMBanner banner, Map<String, String> map) {
        // Any banner interaction counts as opening the ad screen.
        onShowAdScreen(adClientView);
    }

    @Override
    public void onShowBannerScreen(IMBanner banner) {
    }

    @Override
    public void onDismissBannerScreen(IMBanner banner) {
    }

    @Override
    public void onLeaveApplication(IMBanner banner) {
    }

    @Override
    public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode code) {
        // Only the view's own interstitial, in interstitial mode, clears the ready flag; the
        // failure below is reported in every case.
        if (adClientView.isInterstitial() && adClientView.getInterstitialAd() == interstitial) {
            onLoadedAd(adClientView, false);
        }

        onFailedToReceiveAd(adClientView, getMessage(code));
    }

    @Override
    public void onInterstitialLoaded(IMInterstitial interstitial) {
        if (adClientView.isInterstitial() && adClientView.getInterstitialAd() == interstitial) {
            // Ready only when the SDK state is READY. Example: a loaded callback in any other
            // state gives onLoadedAd(view, false) and no failure report.
            onLoadedAd(adClientView, interstitial.getState() == IMInterstitial.State.READY);
        } else {
            // A non-interstitial view, or an interstitial object other than the view's own, is
            // counted as a received ad.
            onReceivedAd(adClientView);
        }
    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial interstitial) {
    }

    @Override
    public void onDismissInterstitialScreen(IMInterstitial interstitial) {
    }

    @Override
    public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> map) {
    }

    @Override
    public void onLeaveApplication(IMInterstitial interstitial) {
    }

    /**
     * A null code gives a null message instead of throwing.
     */
    private static String getMessage(final IMErrorCode errorCode) {
        return errorCode == null ? null : errorCode.toString();
    }
}

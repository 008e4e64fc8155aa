package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

/**
 * Forwards Smaato banner events. Success and failure both arrive through onReceiveAd, and the
 * banner status decides which is reported.
 */
public class ClientSmaatoListener extends AbstractListener implements AdListenerInterface, BannerStateListener {

    private final AbstractAdClientView adClientView;

    public ClientSmaatoListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    /**
     * Method to get notified whenever an ad was received successfully or failed for any reason.
     * @param downloader Parameter describing the AdDownloadInterface that has been used to receive the Ad.
     * @param banner Parameter describing the the ReceivedBannerInterface object which describes the received banner.
     * @throws AdReceiveFailed
     */
    public void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner) throws AdReceiveFailed {
        // Only status ERROR counts as failure; any other status counts as received. The message
        // has the form "<errorCode>: <errorMessage>", and a missing part shows as "null".
        if(banner.getStatus() == BannerStatus.ERROR) {
            String errMessage = String.valueOf(banner.getErrorCode()) + ": " + banner.getErrorMessage();
            onFailedToReceiveAd(adClientView, errMessage);
        } else {
            onReceivedAd(adClientView);
        }
    }

    /**
     * Will be called directly befor an application will be left due to opening a landing page.
     * @param baseView Parameter describing the BaseView that received the information about to open the landing page.
     */
    public void onWillOpenLandingPage(BaseView baseView) {
        // Opening the landing page counts as showing the ad screen; closing it is not reported.
        onShowAdScreen(adClientView);
    }

    /**
     * Will be called directly befor an application will be returned after the landing page is closed.
     * @param baseView Parameter describing the BaseView that received the information about to close the landing page.
     */
    public void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed { }
}

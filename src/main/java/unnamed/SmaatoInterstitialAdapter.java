/*
 * Turns an interstitial ad network's listener callbacks into the shared AbstractAdListener events
 * for one ad view, and logs each callback before forwarding it.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class SmaatoInterstitialAdapter extends AbstractAdListener implements InterstitialAdListener {
    private final AbstractAdClientView adClientView;

    public SmaatoInterstitialAdapter(AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }
    
    @Override
    public void onReadyToShow() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [INT]: onReadyToShow");

        // Ready-to-show counts as a successful load; the received-ad event comes later, in
        // onWillShow.
        onLoadedAd(adClientView, true);
    }
    
    @Override
    public void onWillShow() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [INT]: onWillShow");

        // Unlike the other callbacks here, the received-ad event goes through the view's
        // postRunnable instead of being called inline.
        adClientView.postRunnable(new Runnable() {
            @Override
            public void run() {
                onReceivedAd(adClientView);
            }
        });
    }
    
    @Override
    public void onWillOpenLandingPage() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [INT]: onWillOpenLandingPage");

        onClickedAd(adClientView);
    }
    
    @Override
    public void onWillClose() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [INT]: onWillClose");

        onClosedAd(adClientView);
    }
    
    @Override
    public void onFailedToLoadAd() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [INT]: onFailedToLoadAd");

        // A failed load reports a load result of false first and then the failed-to-receive event.
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView);
    }
}

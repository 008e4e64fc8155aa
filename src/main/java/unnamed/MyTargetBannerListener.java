/*
 * Turns myTarget banner callbacks into inherited AbstractAdListener events for one client view,
 * tagged as MY_TARGET. When the banner loads, the view is started before received is reported.
 * No-ad passes on its reason string as a failure, and clicks pass through.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.my.target.ads.MyTargetView;

public class MyTargetBannerListener extends AbstractAdListener implements MyTargetView.MyTargetViewListener {

    private AbstractAdClientView adClientView;

    public MyTargetBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MY_TARGET);
        this.adClientView = adClientView;
    }

    @Override
    public void onLoad(MyTargetView myTargetView) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [BANNER]: onLoad");
        // start() runs before onReceivedAd, so the view has already been started by the time the
        // received event is raised.
        myTargetView.start();
        onReceivedAd(adClientView);
    }

    @Override
    public void onNoAd(String reason, MyTargetView myTargetView) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [BANNER]: onNoAd: " + reason);
        onFailedToReceiveAd(adClientView, reason);
    }

    @Override
    public void onClick(MyTargetView myTargetView) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [BANNER]: onClick");
        onClickedAd(adClientView);
    }

}

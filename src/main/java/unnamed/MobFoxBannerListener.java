/*
 * Turns MobFox banner callbacks into inherited AbstractAdListener events for one client view,
 * tagged as MOB_FOX_2. There are two kinds of failure. An error passes on the exception's message,
 * and no-fill passes the fixed text "No Fill". A load is reported as received and a click as a
 * click. Close and finish are only logged.
 */
package unnamed;

import android.view.View;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mobfox.sdk.bannerads.BannerListener;

public class MobFoxBannerListener extends AbstractAdListener implements BannerListener {

    private AbstractAdClientView adClientView;

    public MobFoxBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MOB_FOX_2);
        this.adClientView = adClientView;
    }

    @Override
    public void onBannerError(View view, Exception e) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [BANNER]: onBannerError: " + e.getMessage());
        // The reason comes from getMessage(), which is null for an exception built without a
        // message. In that case null is passed on as the reason.
        onFailedToReceiveAd(adClientView, e.getMessage());
    }

    @Override
    public void onBannerLoaded(View view) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [BANNER]: onBannerLoaded");
        onReceivedAd(adClientView);
    }

    @Override
    public void onBannerClosed(View view) {
        // A closed banner raises no event here, and neither does onBannerFinished below.
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [BANNER]: onBannerClosed");
    }

    @Override
    public void onBannerFinished() {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [BANNER]: onBannerFinished");
    }

    @Override
    public void onBannerClicked(View view) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [BANNER]: onBannerClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void onNoFill(View view) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [BANNER]: onNoFill");
        // No-fill is treated as a failed receive, so it looks the same as an error except for its
        // reason text.
        onFailedToReceiveAd(adClientView, "No Fill");
    }
}

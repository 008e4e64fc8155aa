/*
 * Gives app-wall code three plain methods that raise loaded, received and failed events for one
 * client view, tagged as MOBVISTA. The class implements no SDK interface, so its methods run only
 * when other code calls them directly.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public class MobvistaAppWallListener extends AbstractAdListener {

    private final AbstractAdClientView adClientView;

    public MobvistaAppWallListener(AbstractAdClientView view) {
        super(AdNetwork.MOBVISTA);
        this.adClientView = view;
    }

    public void onAdLoaded() {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [AppWall]: onAdLoaded");
        onLoadedAd(adClientView, true);
    }

    public void onAdReceived() {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [AppWall]: onAdReceived");
        onReceivedAd(adClientView);
    }

    public void onFailedAd() {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [AppWall]: onFailedAd");
        // The one-argument overload is used, so the failure carries no reason text.
        onFailedToReceiveAd(adClientView);
    }

}

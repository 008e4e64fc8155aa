/*
 * Forwards the three StartApp banner callbacks to AbstractAdListener's reports for one view,
 * tagged with the START_APP network and logged before each report.
 */
package unnamed;

import android.view.View;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.startapp.android.publish.ads.banner.BannerListener;

/**
 * Reports the callbacks of one StartApp banner against the view given at construction.
 */
public class StartAppBannerListener extends AbstractAdListener implements BannerListener {

	private final AbstractAdClientView adClientView;

	public StartAppBannerListener(AbstractAdClientView adClientView) {
		super(AdNetwork.START_APP);
		this.adClientView = adClientView;
	}

	@Override
	public void onReceiveAd(View banner) {
		AdClientLog.d("AdClientSDK", "[START_APP] [BANNER]: onReceiveAd");
		onReceivedAd(adClientView);
	}

	@Override
	public void onFailedToReceiveAd(View banner) {
		AdClientLog.d("AdClientSDK", "[START_APP] [BANNER]: onFailedToReceiveAd");
		// The StartApp callback carries no reason, so the log text itself is passed on as the
		// failure message.
		onFailedToReceiveAd(adClientView, "[START_APP] [BANNER]: onFailedToReceiveAd");
	}

	@Override
	public void onClick(View banner) {
		AdClientLog.d("AdClientSDK", "[START_APP] [BANNER]: onClick");
		onClickedAd(adClientView);
	}
}

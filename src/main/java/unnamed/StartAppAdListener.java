/*
 * Adapts the ad SDK's load and display callbacks for one AbstractAdClientView into
 * AbstractAdListener callbacks, logging each event first. A load maps to onLoadedAd with the ad's
 * readiness, and a failed load forwards the SDK's error message. Display, click and hide map to
 * onReceivedAd, onClickedAd and onClosedAd.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAdListener extends AbstractAdListener implements AdDisplayListener, AdEventListener {

	private final AbstractAdClientView adClientView;

	public StartAppAdListener(AbstractAdClientView adClientView) {
		super(AdNetwork.START_APP);
		this.adClientView = adClientView;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		AdClientLog.d("AdClientSDK", "[START_APP] [INT]: onReceiveAd");
		onLoadedAd(adClientView, ad.isReady());
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		AdClientLog.d("AdClientSDK", "[START_APP] [INT]: onFailedToReceiveAd: " + ad.getErrorMessage());
		onFailedToReceiveAd(adClientView, ad.getErrorMessage());
	}

	@Override
	public void adHidden(Ad ad) {
		AdClientLog.d("AdClientSDK", "[START_APP] [INT]: adHidden");
		onClosedAd(adClientView);
	}

	@Override
	public void adDisplayed(Ad ad) {
		AdClientLog.d("AdClientSDK", "[START_APP] [INT]: adDisplayed");
		onReceivedAd(adClientView);
	}

	@Override
	public void adClicked(Ad ad) {
		AdClientLog.d("AdClientSDK", "[START_APP] [INT]: adClicked");
		onClickedAd(adClientView);
	}

	@Override
	public void adNotDisplayed(Ad ad) {
		// Only logged; no listener callback is made for an ad that was not shown.
		AdClientLog.d("AdClientSDK", "[START_APP] [INT]: adNotDisplayed");
	}
}

/*
 * Callbacks that move an AbstractAdClientView through an ad's lifecycle: load, receive or failure,
 * impression, click, close and reward. The receive and failure paths both end by clearing the
 * view's clicked flag. Whenever the ad will not be shown, both paths fall back to stopping the
 * load and requesting the next ad. Impressions and clicks are reported through TrackingHelper,
 * while close and reward are only forwarded to the view's notify methods.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public abstract class AbstractAdListener {
	
	/**
	 * Used only to name the network in log lines.
	 */
	private final AdNetwork adNetwork;
	
	public AbstractAdListener(AdNetwork adNetwork) {
		this.adNetwork = adNetwork;
	}
	
	/**
	 * It's called when ad receiving has been successful.
	 * 
	 * @param adClientView source view
	 */
	public void onReceivedAd(AbstractAdClientView adClientView){
		onReceivedAd(adClientView, false);
	}

	//skipOnImpression is set when the caller reports the impression itself.
	public void onReceivedAd(AbstractAdClientView adClientView, boolean skipOnImpression){
		AdClientLog.d("AdClientSDK", "[AbstractListener]: onReceivedAd");

		// A null view ends the call before any view state changes, including the clicked-flag
		// reset at the end.
		if(adClientView == null){
			AdClientLog.w("AdClientSDK", "No source view found. Aborting impression synchronization", null);
			return;
		}
		
		AdClientLog.d("AdClientSDK", "("+adNetwork.name()+")Successful ad request...");
			
		// The ad is shown only for fullscreen views or when onLoadedAd stored true as
		// show-on-receive; otherwise it is discarded by stopping the load and requesting the next
		// ad.
		if (adClientView.isFullscreen() || adClientView.isShowOnReceive()) {
			adClientView.setVisibility(View.VISIBLE);
			if (!skipOnImpression) {
				onImpression(adClientView);
			}
		} else {
			adClientView.stopLoading();
			adClientView.requestNextAd();
		}
		
		adClientView.setClicked(false);
	}
	
	public void onLoadedAd(AbstractAdClientView adClientView, boolean showOnReceivedRequest){
		AdClientLog.d("AdClientSDK", "[AbstractListener]: onLoadedAd");
		// Stores the flag that onReceivedAd tests, and clears the view's pending request.
		adClientView.setShowOnReceive(showOnReceivedRequest);
		adClientView.setAdRequest(null);
	}


	public void onImpression(AbstractAdClientView adClientView){
		adClientView.notifyImpression();
		AdClientLog.d("AdClientSDK", "("+adNetwork.name()+")Informing server for successful...");
		TrackingHelper.trackImpression(adClientView);
	}
	
	/**
	 * It's called when ad receiving has been unsuccessful. Logs the error, reports it
	 * unless the message contains NO_AD_AVAILABLE, and requests the next ad.
	 * 
	 * @param adClientView source view
	 */
	public void onFailedToReceiveAd(AbstractAdClientView adClientView){
		onFailedToReceiveAd(adClientView, null);
	}
	
	public void onFailedToReceiveAd(AbstractAdClientView adClientView, String message){
		AdClientLog.d("AdClientSDK", "[AbstractListener]: onFailedToReceiveAd");
		if(adClientView == null){
			AdClientLog.w("AdClientSDK", "No source view found. Aborting impression synchronization", null);
			return;
		}
		if(message == null){
			// Substituting a default message keeps the contains check and the logging below
			// working when no message is given.
			message = "Failed to receive Ad";
		}
		// Reset so that a later onReceivedAd does not show the ad unless onLoadedAd sets the flag
		// again.
		adClientView.setShowOnReceive(false);
		adClientView.logEvent(Log.ERROR, message, null, false);
		AdClientLog.e("AdClientSDK", message, null);
		if(!message.contains("NO_AD_AVAILABLE")) {
			adClientView.getStatisticWorker().sendEvent(adClientView.getContext(), TypeStatistic.STATISTIC_EVENT_AD_ERROR, message);
		}

		AdClientLog.d("AdClientSDK", "("+adNetwork.name()+")Informing server for unsuccessful request", null);
		adClientView.stopLoading();
		adClientView.requestNextAd();
		adClientView.setClicked(false);
	
	}
	
	/**
	 * It's called when ad clicking has been successful and informs server.
	 * 
	 * @param adClientView source view
	 */
	public void onClickedAd(AbstractAdClientView adClientView){
		AdClientLog.d("AdClientSDK", "[AbstractListener]: onClickedAd");
		// Fullscreen views never get the clicked flag set, but the click is still tracked for
		// them.
		if(!adClientView.isFullscreen()){
			adClientView.setClicked(true);
		}

		Util.hideKeyboard(adClientView);

		TrackingHelper.trackClick(adClientView);
	}

	public void onClosedAd(AbstractAdClientView adClientView){
		AdClientLog.d("AdClientSDK", "[AbstractListener]: onClosedAd");
		adClientView.notifyClosed();
	}

	public void onRewardedAd(AbstractAdClientView adClientView){
		AdClientLog.d("AdClientSDK", "[AbstractListener]: onRewardedAd");
		adClientView.notifyRewarded();
	}
	
}

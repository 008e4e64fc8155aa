package com.nordenor.android.sdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.mraid.AdServerMRAIDPlacementType;

import unnamed.ProvidedInterstitial;

/**
 * Full-screen ad. load() requests it; once the listeners hear onLoadingAd and isAdLoaded() is
 * true, show() shows it: an ad network's interstitial through the network, an HTML creative over
 * the activity's content.
 */
public class AdClientInterstitial extends AdClientView {

	private final Activity activity;

	public AdClientInterstitial(Activity activity) {
		super(activity);
		this.activity = activity;
		setPlacementType(AdServerMRAIDPlacementType.INTERSTITIAL);
	}

	@Override
	public boolean isInterstitial() {
		return true;
	}

	/**
	 * Requests a new interstitial.
	 */
	public void load() {
		launch();
	}

	/**
	 * Shows the loaded interstitial; nothing happens before it has loaded.
	 */
	public void show() {
		if (!isAdLoaded()) {
			AdClientLog.d("AdClientSDK", "Interstitial is not loaded yet.");
			return;
		}
		ProvidedInterstitial interstitial = getCurrentInterstitial();
		if (interstitial != null) {
			interstitial.showAd();
			return;
		}
		if (getParent() == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setVisibility(View.VISIBLE);
		bringToFront();
		onImpression();
	}

	/**
	 * Closes the HTML interstitial and takes it off the screen.
	 */
	@Override
	public void close() {
		super.close();
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		notifyClosed();
	}
}

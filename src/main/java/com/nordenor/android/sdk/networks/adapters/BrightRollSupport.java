/*
 * Provides BrightRoll interstitials; banner requests throw UnsupportedOperationException. The
 * constructor reads an integer site placement id, and getInt throws JSONException if it is missing
 * or not numeric. Each interstitial request initializes RTB, creates an Ad with a client delegate
 * and that id, and fetches it at once. showAd later calls show on the same Ad.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientBrightRollListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.RTB;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightRollSupport extends AbstractAdNetworkSupport {

	private final int sitePlacementId;

	public BrightRollSupport(final JSONObject additionalParameters) throws JSONException {
		this.sitePlacementId = this.getAdNetworkParameters(additionalParameters)
				.getInt(AdvertisingNetworkParameter.SITE_PLACEMENT_ID.getValue());
	}

	@Override
	public ViewWrapper getProvidedView(Context context,
									   AdType adType,
									   AbstractAdClientView adClientView,
									   boolean countImpression) {
		throw new UnsupportedOperationException();
	}

	@Override
	public InterstitialWrapper getProvidedInterstitial(final Context context, final AbstractAdClientView adClientView) {
		// RTB is initialized on every interstitial request, before the Ad is built.
		RTB.init(context);

		final Ad ad = new Ad();

		// The context is cast to Activity, so callers must pass one.
		ad.setDelegate(new ClientBrightRollListener((Activity) context, adClientView));
		ad.setSitePlacementId(this.sitePlacementId);

		// The fetch starts as soon as the wrapper is built, before any showAd call.
		ad.fetch();

		return new InterstitialWrapper(ad) {
			@Override
			public void showAd() {
				ad.show();
			}
		};
	}
}

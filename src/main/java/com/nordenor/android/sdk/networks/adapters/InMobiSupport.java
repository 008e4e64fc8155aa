/*
 * Serves InMobi banners and interstitials for one application id. Each request calls
 * InMobi.initialize with that id before building the SDK object. Banners take a slot code looked
 * up by ad type, turn off automatic refresh and load at once. Interstitials load on creation, and
 * showAd notifies the client listener right after show.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientInMobiListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitial;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiSupport extends AbstractAdNetworkSupport {

	/**
	 * Built per instance in the constructor. The Integer values are passed unchanged to IMBanner
	 * as slot codes, and unmapped types yield null.
	 */
	private final Map<AdType, Object> inMobiMappings = new HashMap<AdType, Object>();

	private final String applicationId;

	public InMobiSupport(final JSONObject additionalParameters) throws JSONException {
		applicationId = this.getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.APPLICATION_ID);
		inMobiMappings.put(AdType.BANNER_320X50, 15);
		inMobiMappings.put(AdType.BANNER_300X250, 10);
		inMobiMappings.put(AdType.BANNER_468X60, 12);
		inMobiMappings.put(AdType.BANNER_728X90, 11);
		inMobiMappings.put(AdType.BANNER_120X600, 13);
	}

	@Override
	public ViewWrapper getProvidedView(final Context context,
									   final AdType adType,
									   final AbstractAdClientView adClientView,
									   final boolean countImpression) {
		// Initialization repeats on every request, with the same application id.
		InMobi.initialize(context, applicationId);

		final IMBanner adView = new IMBanner((Activity) context, applicationId, (Integer) inMobiMappings.get(adType));
		// Passing -1 as the interval turns off the SDK's automatic banner refresh.
		adView.setRefreshInterval(-1);
		adView.setIMBannerListener(new ClientInMobiListener(adClientView));
		adView.loadBanner();

		return new ViewWrapper(adView) {
			@Override
			public void destroy() {
				adView.destroy();
			}
		};
	}

	@Override
	public InterstitialWrapper getProvidedInterstitial(final Context context, final AbstractAdClientView adClientView) {
		InMobi.initialize(context, applicationId);
		final IMInterstitial imInterstitial = new IMInterstitial((Activity) context, applicationId);
		final ClientInMobiListener clientInMobiListener = new ClientInMobiListener(adClientView);
		imInterstitial.setIMInterstitialListener(clientInMobiListener);
		imInterstitial.loadInterstitial();
		return new InterstitialWrapper(imInterstitial) {
			@Override
			public void destroy() {
				imInterstitial.destroy();
			}

			@Override
			public void showAd() {
				imInterstitial.show();
				// The listener is told an ad was received immediately after show, mirroring the
				// Amazon and Facebook adapters.
				clientInMobiListener.onReceivedAd(adClientView);
			}
		};

	}

}

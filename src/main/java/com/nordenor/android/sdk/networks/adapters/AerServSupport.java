/*
 * Adapts AerServ placements to the SDK's banner and interstitial wrappers. The constructor reads
 * plc once, and each factory method builds a preloading AerServConfig with that value and a client
 * event listener. It then wraps the resulting SDK object so that pause, resume and destroy map to
 * the SDK's pause, play and kill. Both factory methods cast the context to Activity, so callers
 * must pass an Activity.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientAerServEventListener;
import com.nordenor.android.sdk.listeners.ClientAerServIntersitialEventListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;

import org.json.JSONException;
import org.json.JSONObject;

public class AerServSupport extends AbstractAdNetworkSupport {

	/**
	 * Read once in the constructor and shared by every banner and interstitial this instance
	 * creates.
	 */
	private String plc;

	public AerServSupport(final JSONObject additionalParameters) throws JSONException {
		this.plc = this.getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.PLACEMENT_ID);
	}

	@Override
	public ViewWrapper getProvidedView(final Context context,
									   final AdType adType,
									   final AbstractAdClientView adClientView,
									   final boolean countImpression) {

		// The banner is created before its config because the event listener built below needs a
		// reference to it.
		final AerServBanner banner = new AerServBanner(context);
		banner.configure(
				new AerServConfig(context, plc).setPreload(true)
						.setEventListener(new ClientAerServEventListener((Activity) context, adClientView, banner))
		);

		return new ViewWrapper(banner) {
			@Override
			public void pause() {
				banner.pause();
			}

			@Override
			public void resume() {
				banner.play();
			}

			@Override
			public void destroy() {
				banner.kill();
			}
		};

	}

	@Override
	public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {

		// The listener is created first and only receives the interstitial afterwards through
		// setInterstitial. The interstitial is constructed from the config, and that config
		// already holds the listener.
		ClientAerServIntersitialEventListener clientInterstitialListener = new ClientAerServIntersitialEventListener((Activity) context, adClientView);
		AerServConfig config = new AerServConfig(context, plc)
				.setPreload(true)
				.setEventListener(clientInterstitialListener);

		final AerServInterstitial interstitial = new AerServInterstitial(config);
		// Without this call the listener would hold no interstitial to act on when its events
		// fire.
		clientInterstitialListener.setInterstitial(interstitial);

		return new InterstitialWrapper(interstitial) {
			@Override
			public void showAd() {
				interstitial.show();
			}

			@Override
			public void pause() {
				interstitial.pause();
			}

			@Override
			public void resume() {
				interstitial.play();
			}

			@Override
			public void destroy() {
				interstitial.kill();
			}
		};
	}
}

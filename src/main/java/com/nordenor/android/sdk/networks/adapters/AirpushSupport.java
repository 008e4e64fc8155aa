/*
 * Builds Airpush banners and interstitials by configuring the static AdConfig rather than per-view
 * objects. The constructor reads an integer application id, an API key, optional banner and
 * interstitial type names and an optional placement id. Every factory call first runs
 * initAdConfig, which rewrites the shared AdConfig from this instance's fields, so the last
 * instance to run decides what the SDK sees. Banners are added to the client view directly.
 * Interstitials are started through the chosen InterstitialType.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.nordenor.android.sdk.listeners.ClientAirpushAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.znhf.vxpn203683.AdConfig;
import com.znhf.vxpn203683.AdView;
import com.znhf.vxpn203683.Main;

import org.json.JSONException;
import org.json.JSONObject;

public class AirpushSupport extends AbstractAdNetworkSupport {

	private final AirpushCredentials credentials;
	private final BannerType bannerType;
	private final InterstitialType interstitialType;
	private final int placementId;

	public AirpushSupport(final JSONObject additionalParameters) throws JSONException {
		// getInt throws JSONException when the application id is missing or not numeric.
		credentials = new AirpushCredentials(this.getAdNetworkParameters(additionalParameters).getInt(AdvertisingNetworkParameter.APPLICATION_ID.getValue()),
				this.getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.API_KEY));

		// An absent key falls back to INAPPAD. A present name that matches no constant makes
		// valueOf throw IllegalArgumentException.
		bannerType = BannerType.valueOf(optAdNetworkParameter(additionalParameters, "AIR_PUSH_BANNER_TYPE", BannerType.INAPPAD.name()));
		interstitialType = InterstitialType.valueOf(optAdNetworkParameter(additionalParameters, "AIR_PUSH_INTERSTITIAL_TYPE", InterstitialType.SMART_WALL.name()));
		// A missing placement id becomes 0.
		placementId = getAdNetworkParameters(additionalParameters).optInt("AIR_PUSH_PLACEMENT_ID", 0);
	}

	/**
	 * Returns def when the key is absent. Reading the nested parameters object may still throw
	 * JSONException.
	 */
	protected static String optAdNetworkParameter(final JSONObject additionalParameters, final String key,
												  final String def) throws JSONException {
		final JSONObject parameters = getAdNetworkParameters(additionalParameters);
		return parameters.optString(key, def);
	}

	@Override
	public ViewWrapper getProvidedView(final Context context,
									   final AdType adType,
									   final AbstractAdClientView adClientView,
									   final boolean countImpression) {

		initAdConfig();

		// The listener is set on the static AdConfig only around view construction and loadAd, and
		// is reset to null at the end of this method.
		AdConfig.setAdListener(new ClientAirpushAdListener(adClientView));
		final AdView adView = new AdView((Activity) context);
		adView.setBannerType(bannerType.nativeType);
		adView.setPlacementType(bannerType.nativePlacement);
		// The medium-rectangle option is turned on only when the requested type is BANNER_300X250.
		adView.showMRinInApp(adType == AdType.BANNER_300X250);
		adView.loadAd();
		// The view is sized in pixels from the ad type and attached here, which is why the wrapper
		// below reports keepAttached.
		adClientView.addView(adView, new ViewGroup.LayoutParams(adType.getPxWidth(adClientView), adType.getPxHeight(adClientView)));
		AdConfig.setAdListener(null);

		return new ViewWrapper(adView) {
			@Override
			public boolean keepAttached() {
				// The view was already added to adClientView above.
				return true;
			}
		};
	}

	@Override
	public InterstitialWrapper getProvidedInterstitial(final Context context, AbstractAdClientView adClientView) {
		final Activity activity = (Activity) context;

		initAdConfig();

		final ClientAirpushAdListener listener = new ClientAirpushAdListener(adClientView);
		// This listener stays installed on AdConfig after the method returns, unlike the banner
		// path.
		AdConfig.setAdListener(listener);
		interstitialType.start(activity);
		return new InterstitialWrapper(listener) {
			@Override
			public void destroy() {
				// Only BANNER_360 overrides remove; for the other types this call does nothing.
				interstitialType.remove(activity);
			}
		};
	}

	/**
	 * Every request resets all global AdConfig values. Caching is turned off, and test mode
	 * follows AbstractAdClientView's global flag.
	 */
	private void initAdConfig() {
		AdConfig.setTestMode(AbstractAdClientView.isTestMode());
		AdConfig.setCachingEnabled(false);
		AdConfig.setAppId(credentials.applicationId);
		AdConfig.setApiKey(credentials.apiKey);
		AdConfig.setPlacementId(placementId);
	}

	static class AirpushCredentials {

		public final int applicationId;
		public final String apiKey;

		AirpushCredentials(int applicationId, String apiKey) {
			this.applicationId = applicationId;
			this.apiKey = apiKey;
		}
	}

	/**
	 * Each constant starts its format on a new Main built from the activity. BANNER_360 uses its
	 * own start and remove calls instead of startInterstitialAd.
	 */
	public enum InterstitialType {
		SMART_WALL {
			@Override
			public final void start(Activity activity) {
				new Main(activity).startInterstitialAd(AdConfig.AdType.smartwall);
			}
		},
		APP_WALL {
			@Override
			public final void start(Activity activity) {
				new Main(activity).startInterstitialAd(AdConfig.AdType.appwall);
			}
		},
		VIDEO {
			@Override
			public final void start(Activity activity) {
				new Main(activity).startInterstitialAd(AdConfig.AdType.video);
			}
		},
		OVERLAY {
			@Override
			public final void start(Activity activity) {
				new Main(activity).startInterstitialAd(AdConfig.AdType.overlay);
			}
		},
		RICH_MEDIA {
			@Override
			public final void start(Activity activity) {
				new Main(activity).startInterstitialAd(AdConfig.AdType.interstitial);
			}
		},
		BANNER_360 {
			@Override
			public final void start(Activity activity) {
				new Main(activity).start360BannerAd(activity);
			}

			@Override
			public final void remove(Activity activity) {
				new Main(activity).remove360BannerAd(activity);
			}
		};

		public abstract void start(final Activity activity);

		public void remove(Activity activity) {
		}
	}

	/**
	 * Pairs the banner type and placement strings that getProvidedView passes to AdView. For
	 * example, IMAGE sends "medium_rectangle" with "inline".
	 */
	public enum BannerType {

		INAPPAD("inappad", "inline"),
		IMAGE("medium_rectangle", "inline"),
		RICH_MEDIA_INTERSTITIAL("rich_media", "interstitial"),
		RICH_MEDIA_INLINE("rich_media", "inline");

		public final String nativeType;
		public final String nativePlacement;

		BannerType(String nativeType, String nativePlacement) {
			this.nativeType = nativeType;
			this.nativePlacement = nativePlacement;
		}
	}
}

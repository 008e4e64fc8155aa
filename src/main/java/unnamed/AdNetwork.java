/*
 * Enumerates the supported ad networks, each tied to a fixed integer level and to a factory method
 * that builds its adapter from a JSON configuration. Constants that build an adapter pass
 * themselves and the config to its constructor, so the adapter holds a reference to its own
 * network constant. A JSONException raised while the config is read propagates to the caller. The
 * last six constants return null instead of an adapter, so callers must handle a null result.
 */
package unnamed;

import com.nordenor.android.sdk.networks.adapters.SmaatoSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Predefined ad network types and api level.
 */

public enum AdNetwork {

	/**
	 * The number in parentheses is stored as apiLevel; values repeat across networks (14 is used
	 * by several), so it cannot identify a network on its own.
	 */
	ADCOLONY(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new AdColonyAdapter(this, adConfig);
		}
	},
	AD_MOB(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new AdMobAdapter(this, adConfig);
		}
	},
	APPLOVIN(10) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new AppLovinAdNetwork(this, adConfig);
		}
	},
	APPNEXT(17) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new AppnextAdNetwork(this, adConfig);
		}
	},
	/**
	 * Built as a NativeOnlyAdNetwork rather than a class named after this network.
	 */
	AVOCARROT(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new NativeOnlyAdNetwork(this, adConfig);
		}
	},
	CHARTBOOST(9) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new ChartboostAdNetwork(this, adConfig);
		}
	},
	FACEBOOK(15) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new FacebookAdNetwork(this, adConfig);
		}
	},
	/**
	 * Built with NorneRaAdNetwork, whose name does not match the constant's.
	 */
	IN_LOCO_MEDIA(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new NorneRaAdNetwork(this, adConfig);
		}
	},
	MOB_FOX_2(16) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new MobFoxAdapter(this, adConfig);
		}
	},
	MOBVISTA(11) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new MobvistaAdapter(this, adConfig);
		}
	},
	MO_PUB(16) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new MoPubAdapter(this, adConfig);
		}
	},
	MY_TARGET(9) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new MyTargetAdapter(this, adConfig);
		}
	},
	PUBNATIVE_SDK(15) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new PubnativeAdapter(this, adConfig);
		}
	},
	/**
	 * The only adapter class imported from another package; every other adapter here resolves
	 * within this package.
	 */
	SMAATO(5) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new SmaatoSupport(this, adConfig);
		}
	},
	START_APP(8) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new StartAppAdapter(this, adConfig);
		}
	},
	TAPJOY(9) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new TapjoyAdapter(this, adConfig);
		}
	},
	UNITY_ADS(9) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new UnityAdsAdapter(this, adConfig);
		}
	},
	VUNGLE(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new VungleAdapter(this, adConfig);
		}
	},
	YANDEX(10) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new YandexAdapter(this, adConfig);
		}
	},
	YOUAPPI(9) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return new YouAppiAdapter(this, adConfig);
		}
	},
	/**
	 * From here to the end, createAdapter ignores the config and returns null.
	 */
	IN_MOBI(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return null;
		}
	},
	IN_MOBI_V3(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return null;
		}
	},
	INNERACTIVE(8) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return null;
		}
	},
	LEADBOLT(11) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return null;
		}
	},
	AIR_PUSH(14) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return null;
		}
	},
	OGURY(8) {
		@Override
		public AdNetworkSupport createAdapter(final JSONObject adConfig) throws JSONException {
			return null;
		}
	};

	/**
	 * Fixed per constant at declaration; this enum only stores and returns it and never compares
	 * it.
	 */
	private final int apiLevel;

	AdNetwork(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	public int getApiLevel() {
		return apiLevel;
	}

	/**
	 * Each constant's body supplies this method.
	 */
	public abstract AdNetworkSupport createAdapter(JSONObject adConfig) throws JSONException;
}

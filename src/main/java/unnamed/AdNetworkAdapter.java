/*
 * Base for one ad network: subclasses build banner and interstitial ads and may override rewarded
 * and native, whose defaults throw UnsupportedOperationException. The AdNetworkSupport load
 * methods wrap these builders and catch any Throwable, so even a missing SDK class ends as a null
 * result plus a log line and a statistic event. initNativeAdWrapper does not catch, and the
 * builder's exception reaches its caller.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the per-network adapters. The view asks through AdNetworkSupport; a failure while
 * building the network's ad is logged, counted (ER001 for a missing SDK class, ER002 otherwise)
 * and answered with null.
 */
public abstract class AdNetworkAdapter implements AdNetworkSupport {

	private final AdNetwork adNetwork;

	public AdNetworkAdapter(AdNetwork adNetwork) {
		this.adNetwork = adNetwork;
	}

	public AdNetwork getAdNetwork() {
		return adNetwork;
	}

	/**
	 * The network parameters are flat keys of the ad response.
	 */
	protected String getAdNetworkParameter(JSONObject adConfig, ConfigKey key) throws JSONException {
		// JSONObject.getString throws JSONException when the key is absent, so a missing parameter
		// is not given a default.
		return adConfig.getString(key.getValue());
	}

	public abstract ViewAdWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception;

	public abstract ProvidedInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception;

	public RewardedAdWrapper getProvidedRewarded(Context context, AbstractAdClientView adClientView) throws Exception {
		// Reached through loadRewarded, this is caught and reported as ER002, and null is
		// returned.
		throw new UnsupportedOperationException(adNetwork.name() + " serves no rewarded ads");
	}

	public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
		throw new UnsupportedOperationException(adNetwork.name() + " serves no native ads");
	}

	@Override
	public ViewAdWrapper loadAd(AbstractAdClientView adClientView, boolean refreshEnabled) {
		try {
			// refreshEnabled is passed on as dueToVisibilityChange.
			return getProvidedView(adClientView.getContext(), adClientView.getAdType(), adClientView, refreshEnabled);
		} catch (Throwable t) {
			report(adClientView.getContext(), adClientView, t);
			return null;
		}
	}

	@Override
	public RewardedAdWrapper loadRewarded(Context context, AbstractAdClientView adClientView) {
		try {
			return getProvidedRewarded(context, adClientView);
		} catch (Throwable t) {
			report(context, adClientView, t);
			return null;
		}
	}

	@Override
	public ProvidedInterstitial loadInterstitial(Context context, AbstractAdClientView adClientView) {
		try {
			return getProvidedInterstitial(context, adClientView);
		} catch (Throwable t) {
			report(context, adClientView, t);
			return null;
		}
	}

	@Override
	public NativeAdWrapper initNativeAdWrapper(@NonNull Context context, AdClientNativeAd nativeAd) throws Exception {
		// No try here: any exception, including the default UnsupportedOperationException,
		// propagates.
		return getProvidedNativeAd(context, nativeAd);
	}

	private void report(Context context, AbstractAdClientView adClientView, Throwable t) {
		AdClientLog.e("AdClientSDK", "(" + adNetwork.name() + ")Cannot prepare provided ad", t);
		// A NoClassDefFoundError counts as ER001; every other throwable counts as ER002.
		TypeStatistic type = t instanceof NoClassDefFoundError
				? TypeStatistic.STATISTIC_ERROR_001 : TypeStatistic.STATISTIC_ERROR_002;
		// A null message is sent as the text "null".
		adClientView.getStatisticWorker().sendEvent(context, type, String.valueOf(t.getMessage()));
	}
}

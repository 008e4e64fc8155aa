/*
 * Adapts the AdColony SDK to the shared ad-network adapter contract for interstitials only;
 * requesting a banner view throws UnsupportedOperationException. The constructor reads the app and
 * zone identifiers from the server response. getProvidedInterstitial configures the SDK with them,
 * builds user metadata from the view's targeting parameters through the nested builder, and
 * requests an interstitial for the zone. It returns a wrapper whose showAd delegates to the same
 * listener that received the request callbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyUserMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyAdapter extends AdNetworkAdapter {

	private final String appId;
	private final String zoneId;

	public AdColonyAdapter(AdNetwork adNetwork, JSONObject response) throws JSONException {
		super(adNetwork);
		this.appId = getAdNetworkParameter(response, ConfigKey.APPLICATION_ID);
		this.zoneId = getAdNetworkParameter(response, ConfigKey.ZONE_ID);
	}

	@Override
	public ViewAdWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProvidedInterstitial getProvidedInterstitial(final Context context, AbstractAdClientView adClientView) throws Exception {
		// The context is cast to Activity, so passing an application or service context fails here
		// with ClassCastException, which the throws clause lets reach the caller.
		AdColony.configure((Activity) context, appId, zoneId);
		final AdColonyListener adColonyListener = new AdColonyListener(adClientView);
		AdColonyUserMetadata metadata = AdColonyMetadataBuilder.buildAColonyUserMetadata(adClientView.getParamParser().getTargetingParams());
		AdColonyAdOptions ad_options = new AdColonyAdOptions()
				.setUserMetadata(metadata);
		AdColony.requestInterstitial(zoneId, adColonyListener, ad_options);
		return new ProvidedInterstitial(adColonyListener) {
			@Override
			public void showAd() {
				if (adColonyListener != null) {
					adColonyListener.showAd();
				} else {
					adColonyListener.onFailedToReceiveAd();
				}
			}
		};
	}

	static class AdColonyMetadataBuilder {

		private AdColonyMetadataBuilder() {
		}

		/**
		 * Location prefers the explicit targeting value and falls back to the app-wide location,
		 * which is also used when targetingParams is null. Gender maps MALE to "male" and any
		 * other value to "female". Age is set only when positive, so 0 leaves it unset.
		 */
		static AdColonyUserMetadata buildAColonyUserMetadata(TargetingParams targetingParams) {
			AdColonyUserMetadata metadata = new AdColonyUserMetadata();
			if (targetingParams != null) {
				if (targetingParams.getLocation() != null) {
					metadata.setUserLocation(targetingParams.getLocation());
				} else if (AppState.getInstance().getLocation() != null) {
					metadata.setUserLocation(AppState.getInstance().getLocation());
				}
				if (targetingParams.getGender() != null) {
					metadata.setUserGender(targetingParams.getGender() == Gender.MALE ? "male" : "female");
				}
				if (targetingParams.getInterests() != null) {
					for (String interest : targetingParams.getInterests()) {
						metadata.addUserInterest(interest);
					}
				}
				if (targetingParams.getAge() > 0) {
					metadata.setUserAge(targetingParams.getAge());
				}
			} else {
				if (AppState.getInstance().getLocation() != null) {
					metadata.setUserLocation(AppState.getInstance().getLocation());
				}
			}
			return metadata;
		}
	}

}

/*
 * Adapts the Tapjoy SDK for interstitial and rewarded ads; banners are refused with
 * UnsupportedOperationException. Both ad kinds share init, which replaces the listener and
 * placement fields, registers the activity, and either requests content at once or connects first.
 * Each new request therefore discards the previous placement. The returned wrappers show through
 * the shared placement and forward pause and resume to the SDK's activity stop and start calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TapjoyAdapter extends AdNetworkAdapter {

	 private TJPlacement placement;
    private String placementName;
	 private String sdkKey;
    
	 private TapjoyListener listener;

	 public TapjoyAdapter(AdNetwork adNetwork, JSONObject adNetworkParams) throws JSONException {
        super(adNetwork);
        sdkKey = getAdNetworkParameter(adNetworkParams, ConfigKey.SDK_KEY);
        placementName = getAdNetworkParameter(adNetworkParams, ConfigKey.PLACEMENT_NAME);
	 }

    @Override
	    public ViewAdWrapper getProvidedView(Context context, AdType adType,
	                                         AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public ProvidedInterstitial getProvidedInterstitial(Context context, 
                                                                 final AbstractAdClientView adClientView) {
        init(context, adClientView);
	        // init must run before this line, because the wrapper takes the listener field at
	        // construction and so receives the listener init just created.
	        return new ProvidedInterstitial(listener) {
	            @Override
	            public void showAd() {
                    TapjoyAdapter.this.show(adClientView);
	            }
		        @Override
		        public void pause() {
			        Tapjoy.onActivityStop((Activity) context);
		        }

		        @Override
		        public void resume() {
			        Tapjoy.onActivityStart((Activity) context);
		        }

		        @Override
		        public void destroy() {
			        super.destroy();
		        }
	        };
	    }

    @Override
	    public RewardedAdWrapper getProvidedRewarded(Context context, final AbstractAdClientView adClientView)
	            throws Exception {
        init(context, adClientView);

        return new RewardedAdWrapper(listener) {

            @Override
            public void showAd() {
                TapjoyAdapter.this.show(adClientView);
            }
            @Override
            public void pause() {
                Tapjoy.onActivityStop((Activity) context);
            }

            @Override
            public void resume() {
                Tapjoy.onActivityStart((Activity) context);
            }

            @Override
            public void destroy() {
                super.destroy();
            }
        };
    }

    private void init(Context context, final AbstractAdClientView adClientView) {
        listener = new TapjoyListener(adClientView);
	     Tapjoy.setActivity((Activity) context);
		    Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		    // Connect-time logging and SDK debug mode are both switched on only in test mode.
		    if (AbstractAdClientView.isTestMode() ) {
			    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
		    }
            Tapjoy.setDebugEnabled(AbstractAdClientView.isTestMode());
            placement = Tapjoy.getPlacement(placementName, listener);

        placement.setMediationName("epom");
        placement.setAdapterVersion("3.5");
        listener.setPlacement(placement);

		    // Request content right away if already connected, otherwise connect first
		    if (Tapjoy.isConnected()) {
            placement.requestContent();
		    } else {
            // Connecting uses the application context, while setActivity above receives the
            // activity itself.
            Tapjoy.connect(context.getApplicationContext(), sdkKey, connectFlags, listener);
		    }

        listener.startTimer();
        placement.setVideoListener(listener);
    }

    /**
     * Shows whatever the placement field holds at call time. That is the placement from the most
     * recent init, not necessarily the one current when this wrapper was made.
     */
    private void show(AbstractAdClientView adClientView) {
        if (placement != null) {
            placement.showContent();
        } else {
            listener.onFailedToReceiveAd(adClientView, "Error displaying rewarded ad");
        }
    }
}

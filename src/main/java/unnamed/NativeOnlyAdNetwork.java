/*
 * Serves only native ads: banner and interstitial requests throw UnsupportedOperationException,
 * and native requests get a NativeOnlyAd built from the configured placement id.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeOnlyAdNetwork extends AdNetworkAdapter {

    /**
     * Read once from config and passed unchanged to every NativeOnlyAd.
     */
    private String placementId;

    public NativeOnlyAdNetwork(AdNetwork adNetwork, JSONObject adNetworkConfig) throws JSONException {
        super(adNetwork);
        placementId = getAdNetworkParameter(adNetworkConfig, ConfigKey.PLACEMENT_ID);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adFormat, final AbstractAdClientView sdkAdView, boolean isSDKRenderingViewIsVisible) throws Exception {
        // Only native requests may be routed here; other formats fail with an exception, not a
        // null wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, final AbstractAdClientView sdkAdView) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        return new NativeOnlyAd(context, nativeAd, placementId);
    }
}

/*
 * Contract for an ad network adapter that builds a view, rewarded, interstitial or native ad
 * wrapper for a context. NativeAdLoader2 obtains one from AdNetwork.createAdapter and uses only
 * initNativeAdWrapper.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public interface AdNetworkSupport {
    ViewAdWrapper loadAd(AbstractAdClientView context, boolean refreshEnabled);
    RewardedAdWrapper loadRewarded(Context context, AbstractAdClientView adClientView);
    ProvidedInterstitial loadInterstitial(Context context, AbstractAdClientView adClientView);
    NativeAdWrapper initNativeAdWrapper(@NonNull Context context, AdClientNativeAd nativeAd) throws Exception;
}

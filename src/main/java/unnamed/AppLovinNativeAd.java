package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * Native ad of the AppLovin network: as NativeOnlyAd, no native ad is available.
 */
public class AppLovinNativeAd extends NativeOnlyAd {

    public AppLovinNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String sdkKey) throws Exception {
        super(context, nativeAd, AdNetwork.APPLOVIN);
    }
}

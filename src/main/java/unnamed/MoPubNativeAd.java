package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * Native ad of the MoPub network: as NativeOnlyAd, no native ad is available.
 */
public class MoPubNativeAd extends NativeOnlyAd {

    public MoPubNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String adUnitId) throws Exception {
        super(context, nativeAd, AdNetwork.MO_PUB);
    }
}

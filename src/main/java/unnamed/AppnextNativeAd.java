package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * Native ad of the Appnext network: as NativeOnlyAd, no native ad is available.
 */
public class AppnextNativeAd extends NativeOnlyAd {

    public AppnextNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String placementId) throws Exception {
        super(context, nativeAd, AdNetwork.APPNEXT);
    }
}

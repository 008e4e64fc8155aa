package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * Native ad of the In Loco Media network: as NativeOnlyAd, no native ad is available.
 */
public class InLocoNativeAd extends NativeOnlyAd {

    public InLocoNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String appId, String adUnitId) throws Exception {
        super(context, nativeAd, AdNetwork.IN_LOCO_MEDIA);
    }
}

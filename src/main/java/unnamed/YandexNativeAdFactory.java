package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * Native ad of the AdMob network: as NativeOnlyAd, no native ad is available.
 */
public class YandexNativeAdFactory extends NativeOnlyAd {

    public YandexNativeAdFactory(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String applicationId, String adUnitId) throws Exception {
        super(context, nativeAd, AdNetwork.AD_MOB);
    }
}

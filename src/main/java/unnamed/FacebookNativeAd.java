package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * Native ad of the Facebook Audience Network network: as NativeOnlyAd, no native ad is available.
 */
public class FacebookNativeAd extends NativeOnlyAd {

    public FacebookNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String placementId) throws Exception {
        super(context, nativeAd, AdNetwork.FACEBOOK);
    }
}

package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;

/**
 * Native ad of the native-only (Avocarrot) network. The network's native format is not part of the SDK stand-in
 * this app is built with, so a load reports that no native ad is available.
 */
public class NativeOnlyAd extends NativeAdWrapper {

    private final AdEventHandler adEventHandler = new AdEventHandler(AdNetwork.AVOCARROT) {
    };
    private final String placementId;

    public NativeOnlyAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String placementId) throws Exception {
        super(context, nativeAd);
        this.placementId = placementId;
    }

    @Override
    public void load(@NonNull Context context) throws Exception {
        adEventHandler.onFailedToReceiveAd(context, getNativeAd(), "[AVOCARROT] [NATIVE]: no native ad available");
    }

    @Override
    protected void render(@NonNull AdClientNativeAdView container) {
        container.setCurrentSupportView(null);
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}

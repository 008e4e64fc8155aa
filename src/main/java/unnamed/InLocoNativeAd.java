package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;

/**
 * Native ad of the In Loco Media network. The network's native format is not part of the SDK stand-in
 * this app is built with, so a load reports that no native ad is available.
 */
public class InLocoNativeAd extends NativeAdWrapper {

    private final AdEventHandler adEventHandler = new AdEventHandler(AdNetwork.IN_LOCO_MEDIA) {
    };
    private final String appId;
    private final String adUnitId;

    public InLocoNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String appId, String adUnitId) throws Exception {
        super(context, nativeAd);
        this.appId = appId;
        this.adUnitId = adUnitId;
    }

    @Override
    public void load(@NonNull Context context) throws Exception {
        adEventHandler.onFailedToReceiveAd(context, getNativeAd(), "[IN_LOCO_MEDIA] [NATIVE]: no native ad available");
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

package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;

/**
 * Native ad of the AdMob network. The network's native format is not part of the SDK stand-in
 * this app is built with, so a load reports that no native ad is available.
 */
public class YandexNativeAdFactory extends NativeAdWrapper {

    private final AdEventHandler adEventHandler = new AdEventHandler(AdNetwork.AD_MOB) {
    };
    private final String applicationId;
    private final String adUnitId;

    public YandexNativeAdFactory(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String applicationId, String adUnitId) throws Exception {
        super(context, nativeAd);
        this.applicationId = applicationId;
        this.adUnitId = adUnitId;
    }

    @Override
    public void load(@NonNull Context context) throws Exception {
        adEventHandler.onFailedToReceiveAd(context, getNativeAd(), "[AD_MOB] [NATIVE]: no native ad available");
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

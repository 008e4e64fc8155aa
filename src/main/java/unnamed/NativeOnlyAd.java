package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;

/**
 * Native ad of the native-only (Avocarrot) network, and the base of the other networks' native ads. The networks'
 * native formats are not part of the SDK stand-ins this app is built with, so a load reports that no native ad is
 * available.
 */
public class NativeOnlyAd extends NativeAdWrapper {

    private final AdNetwork network;
    private final AdEventHandler adEventHandler;

    public NativeOnlyAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String placementId) throws Exception {
        this(context, nativeAd, AdNetwork.AVOCARROT);
    }

    protected NativeOnlyAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, AdNetwork network) throws Exception {
        super(context, nativeAd);
        this.network = network;
        this.adEventHandler = new AdEventHandler(network) {
        };
    }

    @Override
    public void load(@NonNull Context context) throws Exception {
        adEventHandler.onFailedToReceiveAd(context, getNativeAd(), "[" + network.name() + "] [NATIVE]: no native ad available");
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

/*
 * Supplies a fixed ClientPositioning to any caller of loadPositioning; it is copied once in the
 * constructor through AdClientNativeAdPositioning.clone. The configuration argument is not used.
 * The callback is posted to a Handler bound to the thread that built the loader, so it is
 * delivered later through that thread's looper, not inside the call.
 */
package unnamed;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAdPositioning;
import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

public class PositioningLoader implements PositioningLoader2 {
    @NonNull
    private final Handler handler = new Handler();
    @NonNull
    private final AdClientNativeAdPositioning.ClientPositioning positioning;

    public PositioningLoader(@NonNull final AdClientNativeAdPositioning.ClientPositioning positioning) {
        this.positioning = AdClientNativeAdPositioning.clone(positioning);
    }

    @Override
    public void loadPositioning(@NonNull final HashMap<ParamsType, Object> configuration, @NonNull final PositioningCallback listener) {
        this.handler.post(new Runnable() {
            public void run() {
                listener.onPositioningLoaded(positioning);
            }
        });
    }
}

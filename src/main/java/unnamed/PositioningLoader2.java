/*
 * Contract for loading ad positioning: loadPositioning takes settings keyed by ParamsType and
 * hands the resulting ClientPositioning to the callback, a type that
 * AdPositionMapper.fromPositioning turns into insertion slots.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAdPositioning;
import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

/**
 * Interface for positioning loaders
 */
public interface PositioningLoader2 {

    interface PositioningCallback {
        void onPositioningLoaded(@NonNull final AdClientNativeAdPositioning.ClientPositioning positioning);
    }

    void loadPositioning(@NonNull final HashMap<ParamsType, Object> settings,
                         @NonNull final PositioningCallback callback);

}

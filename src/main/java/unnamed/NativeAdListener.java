/*
 * Receives a NativeAd2 load's outcome: the ad, or an error code.
 */
package unnamed;

public interface NativeAdListener {
    void onLoaded(NativeAd2 nativeAd);
    void onLoadFailed(Exception e, NativeErrorCode nativeErrorCode);
}

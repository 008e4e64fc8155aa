/*
 * Listener that ignores results; NativeAd2 starts with it and restores it on destroy.
 */
package unnamed;

public class NoOpLoadListener implements NativeAdListener {
	@Override
	public void onLoaded(NativeAd2 nativeAd) {

	}

	@Override
	public void onLoadFailed(Exception e, NativeErrorCode nativeErrorCode) {

	}
}

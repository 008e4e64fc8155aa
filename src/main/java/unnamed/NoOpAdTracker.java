/*
 * Tracker whose callbacks do nothing; NativeAd2 uses it as its default static tracker, so its
 * calls need no null checks.
 */
package unnamed;

public class NoOpAdTracker implements NativeAdTracker {
	@Override
	public void onLoadStarted(String adUnitId) {

	}

	@Override
	public void onLoadSucceeded(String adUnitId) {

	}

	@Override
	public void onLoadError(String adUnitId) {

	}

	@Override
	public void onImpressionTracked(String adUnitId) {

	}

	@Override
	public void onClickNotified(String adUnitId) {

	}
}

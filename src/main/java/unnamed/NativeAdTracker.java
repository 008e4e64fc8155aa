package unnamed;

/**
 * Provide hints what is happening with the ad.
 *
 */
public interface NativeAdTracker {
	/**
	 * Called when loading starts.
	 *
	 * @param adUnitId
	 */
	void onLoadStarted(String adUnitId);

	/**
	 * Call if load was successful.
	 *
	 * @param adUnitId
	 */
	void onLoadSucceeded(String adUnitId);

	/**
	 * Call if load failed
	 *
	 * @param adUnitId
	 */
	void onLoadError(String adUnitId);

	/**
	 * Invoked by the host app when the ad is displayed.
	 */
	void onImpressionTracked(String adUnitId);


	/**
	 * Called when the click redirect walk ends, even after a failure.
	 */
	void onClickNotified(String adUnitId);
}

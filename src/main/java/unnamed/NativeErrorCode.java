package unnamed;

/**
 * Error types comming from {@link NativeAdListener#onLoadFailed(Exception, NativeErrorCode)}
 */
public enum NativeErrorCode {
	/**
	 * OTHER covers request-building and response-parsing exceptions.
	 */
	OTHER,
	NETWORK_TIMEOUT,
	NETWORK_FAILED, NO_FILL, NO_TOKEN
}

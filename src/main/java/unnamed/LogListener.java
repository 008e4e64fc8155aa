package unnamed;

/**
 * Listener for log messages. Method <b>log(NativeAd2 nativeAd, LogLevel logLevel, String msg, Exception e)</b> is
 * called for each logging event of {@link NativeAd2}.
 *
 */
public interface LogListener {
	/**
	 * @param nativeAd
	 *            The native ad that logs.
	 * @param logLevel
	 *            The logLevel.
	 * @param msg
	 *            The message.
	 * @param e
	 *            (optional) Exception if relevant
	 */
	void log(NativeAd2 nativeAd, LogLevel logLevel, String msg, Exception e);


}

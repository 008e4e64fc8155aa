package unnamed;

/**
 * Log levels for NativeAd2
 *
 */
public enum LogLevel {
	  /**
	   * Ordered from most to least verbose; each maps to the matching android.util.Log call.
	   */
	  TRACE,                             DEBUG,   INFO,  WARN, ERROR
}

/*
 * Static front for Android logging: every public method goes through one private method that
 * formats the message, appends any exception's stack trace and prints under the image loader's
 * tag.
 */
package unnamed;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Centralized application log class.
 * 
 */
public final class Logger2 {
	private static volatile boolean disabled = false;

	private Logger2() {
	}

	public static void debug(String message, Object... args) {
		log(Log.DEBUG, null, message, args);
	}

	public static void info(String message, Object... args) {
		log(Log.INFO, null, message, args);
	}
	public static void warn(String message, Object... args) {
		log(Log.WARN, null, message, args);
	}


	public static void error(Throwable ex) {
		log(Log.ERROR, ex, null, new Object[0]);
	}

	public static void error(String message, Object... args) {
		log(Log.ERROR, null, message, args);
	}

	private static void log(int priority, Throwable ex, String message, Object... args) {
		if (disabled) {
			return;
		}
		// Formatting runs only when arguments are given, so a message containing % with no
		// arguments prints as is.
		if (args.length > 0) {
			message = String.format(message, args);
		}

		String log;
		if (ex == null) {
			log = message;
		} else {
			// With an exception but no message, the exception's own message heads the stack trace.
			String logMessage = message == null ? ex.getMessage() : message;
			String logBody = Log.getStackTraceString(ex);
			log = String.format("%1$s\n%2$s", logMessage, logBody);
		}

		Log.println(priority, ImageLoader.TAG, log);
	}
}

/*
 * Writes each log event to the Android log, under one fixed tag, at the priority that matches its
 * level. It also posts the message and its stack trace through a SlackLogger when the ad's device
 * id is among the ad's debug device ids.
 */
package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Default Android platform logger
 * 
 */
public class DefaultLogListener implements LogListener {

	private SlackLogger slackLogger = new SlackLogger();

	/**
	 * 
	 * {@inheritDoc}
	 */
	  @Override
      public void log(NativeAd2 nativeAd, LogLevel logLevel, String msg, Exception e) {
		switch (logLevel) {

		case TRACE:
    		Log.v("Acme-SDK-Native", msg, e);
    		break;

    	case DEBUG:
    		Log.d("Acme-SDK-Native", msg, e);
    		break;

    	case INFO:
    		Log.i("Acme-SDK-Native", msg, e);
    		break;

    	case WARN:
    		Log.w("Acme-SDK-Native", msg, e);
    		break;

    	case ERROR:
    		Log.e("Acme-SDK-Native", msg, e);
    		break;

		  default:
		}

        // The debug post runs after local logging at every level; with a null exception the stack
        // trace part is empty, so the posted text ends in a newline.
        if (nativeAd.getDebugDeviceIds().contains(nativeAd.getDeviceId())) {
            slackLogger.postToSlack(msg+"\n"+stackTraceOf(e));
        }
    }

	private String stackTraceOf(Exception e) {
		String stackTrace = "";
		if (e != null) {
			Writer writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			stackTrace = writer.toString();
		}
		return stackTrace;
	}
}

package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Provides Input/Output operations
 * 
 */
public final class

IoUtils {

    /** {@value} */
    public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb

    /**
     * Static utility class; not instantiable.
     */
    private IoUtils() {
        
    }

    /**
     * Copies stream, fires progress events by listener, can be interrupted by
     * listener.<br />
     * <br />
     * <b>NOTE:</b> Reads and writes bytes, doesn't flush or close any stream.
     * 
     * @param is
     *            Input stream
     * @param os
     *            Output stream
     */
    public static boolean copyStream(InputStream is, OutputStream os,
                             final CopyListener listener) throws IOException {
        return copyStream(is, os, listener, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Copies stream, fires progress events by listener, can be interrupted by
     * listener.<br />
     * <br />
     * <b>NOTE:</b> Reads and writes bytes, doesn't flush or close any stream.
     * 
     * @param is
     *            Input stream
     * @param os
     *            Output stream
     * @param listener
     *            null-ok; Listener of copying progress and controller of
     *            copying interrupting
     * @param bufferSize
     *            Buffer size for copying, also represents a step for firing
     *            progress listener callback, i.e. progress event will be fired
     *            after every copied <b>bufferSize</b> bytes
     * @return <b>true</b> - if stream copied successfully; <b>false</b> - if
     *         copying was interrupted by listener
     */
    public static boolean copyStream(InputStream is, OutputStream os,
                             final CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        // available() only estimates how many bytes can be read without blocking, so total may be
        // 0 or less than the full stream length.
        int total = is.available();

        final byte[] bytes = new byte[bufferSize];
        int count;
        // The listener is consulted once before the first read, so copying can be cancelled before
        // any byte is written.
        if (isAborted(listener, current, total)) return false;
        // Each pass copies at most bufferSize bytes and fires progress once; a short read fires
        // with a smaller increment.
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (isAborted(listener, current, total)) return false;
        }
        return true;
    }

    /**
     * A null listener never aborts. Otherwise this returns true only when the listener asks to
     * stop and progress is under 75% or unknown (total of 0).
     */
    private static boolean isAborted(CopyListener listener, int current, int total) {
        if (listener != null) {
            boolean shouldContinue = listener.onProgress(current, total);
            if (!shouldContinue) {
                // A late cancel is ignored. Example: current 800 of total 1000 is 80%, so copying
                // continues despite the listener.
                if (total <= 0 || current * 100 / total < 75) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Listener and controller for copy process */
    public interface CopyListener {
        /**
         * @param current
         *            Loaded bytes
         * @param total
         *            Total bytes for copying
         * @return <b>true</b> - if copying should be continued; <b>false</b> -
         *         if copying should be interrupted
         */
        boolean onProgress(int current, int total);
    }
    
    /**
	 * Closes the closeable, ignoring any exception.
	 */
	public static void closeQuietly(Closeable closeable) {
		// Any exception from close is swallowed, including the NullPointerException for a null
		// argument.
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}
}

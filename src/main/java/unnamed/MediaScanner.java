/*
 * Static holder that lazily builds one MediaScannerTrigger from the context given to init. init
 * drops any earlier trigger, and scanFile does nothing before init.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class MediaScanner {

	private static Context appContext;
	private static MediaScannerTrigger scanner;

	private MediaScanner() {}

	public static void init(Context context) {
		appContext = (context == null) ? null : context.getApplicationContext();
		scanner = null;
	}

	public static void scanFile(File file) {
		if (scanner == null) {
			if (appContext == null) {
				return;
			}
			scanner = new MediaScannerTrigger(appContext);
		}
		scanner.requestScan(file);
	}

	public static boolean isScanning() {
		// hasPendingScan also dispatches and clears the pending requests.
		return (scanner != null) && scanner.hasPendingScan();
	}
}

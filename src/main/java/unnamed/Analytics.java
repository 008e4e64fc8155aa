/*
 * Sends usage events to an analytics tracker held by App, and every event uses the app version
 * name as its category. One shared instance is configured by start(), which loads the default
 * SharedPreferences and the version name. The navigate throttle, the launch count and the root
 * status all read prefs, so start() must run before them. Launch and root events fire from start()
 * only when launch is true. Each event goes through sendEvent, which drops it quietly while no
 * tracker exists.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;

import org.openintents.filemanager.App;
import org.openintents.util.ReferrerReceiver;

public class Analytics {
	private static final Analytics INSTANCE = new Analytics();

	private String appVersion;

	private SharedPreferences prefs;

	public static Analytics getInstance() {
		return INSTANCE;
	}

	private Analytics() {
	}


	public void start(Context context, boolean launch) {

		ReferrerReceiver.init(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		appVersion = DiagnosticInfo.getPackageInfo(context).versionName;

		if (launch) {
			trackRootStatus(context);
			trackLaunch(context);
		}
	}

	public void trackSearchStart(Context context) {
		sendEvent(context, "search-start", null, 0);
	}

	public void trackSearchMore(Context context) {
		sendEvent(context, "search-more", null, 0);
	}

	public void trackExtract(Context context, String label) {
		sendEvent(context, "extract", label, 0);
	}

	public void trackCompress(Context context, String label) {
		sendEvent(context, "compress", label, 0);
	}

	public void trackNetworkError(Context context, String description) {
		sendEvent(context, "network_error", description, 0);
	}

	/**
	 * Millisecond time of the last navigate event sent; 0 means it has not yet been loaded from
	 * preferences.
	 */
	private long lastNavigateTime;

	/**
	 * Sends at most one navigate event per hour, and the limit holds across restarts because the
	 * time is stored in prefs. Example: last sent at T, called at T plus 30 minutes gives
	 * 1,800,000 ms, below 3,600,000, so nothing is sent; on a fresh install the stored 0 makes the
	 * gap huge and the event goes out.
	 */
	public void trackNavigate(Context context) {

		if (lastNavigateTime == 0) {
			lastNavigateTime = prefs.getLong("lastNavigateTime", 0);
		}

		if ((System.currentTimeMillis() - lastNavigateTime) < 3600000) {
			return;
		}

		prefs.edit().putLong("lastNavigateTime", lastNavigateTime = System.currentTimeMillis()).commit();

		sendEvent(context, "navigate", null, 0);
	}

	public void trackAskRating(Context context) {
		sendEvent(context, "askrating", null, 0);
	}

	/**
	 * On the first launch the stored count is 0, so "install" is sent, then the count becomes 1
	 * and "launch" carries value 1; later launches send only "launch" with the new count.
	 */
	private void trackLaunch(Context context) {

		int launchCount = prefs.getInt("launchCount", 0);

		if (launchCount == 0) {
			sendEvent(context, "install", null, 0);
		}

		prefs.edit().putInt("launchCount", ++launchCount).commit();

		sendEvent(context, "launch", null, launchCount);
	}

	private void sendEvent(Context context, String action, String label, long value) {

		// With no App or tracker yet, the event is dropped, not queued.
		if (App.getInstance() == null || App.getInstance().getTracker() == null) {
			return;
		}

		App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
							 .setCategory(appVersion)
							 .setAction(action)
							 .setValue(value)
							 .setLabel(label)
							 .build());
	}

	public void trackScreen(Context context, String appScreen) {

		if (App.getInstance() == null || App.getInstance().getTracker() == null) {
			return;
		}

		App.getInstance().getTracker().setScreenName(appScreen);
		App.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * appCategory is sent as the action and appEvent as the label; the category stays the version
	 * name.
	 */
	public void trackEvent(Context context, String appCategory, String appEvent) {
		sendEvent(context, appCategory, appEvent, 0);
	}

	/**
	 * Reports the root state on the first run, and after that only when it differs from the stored
	 * state, so a device whose state has not changed sends nothing on later launches.
	 */
	public void trackRootStatus(Context context) {

		final boolean isRooted = FileUtils.getRootStatus().equals("has_root");

		if (!prefs.contains("isRootedSended")) {
			sendEvent(context, "DEVICE_" + (isRooted ? "ROOTED" : "STOCK"), null, 0);
			prefs.edit().putBoolean("isRooted", isRooted).commit();
			prefs.edit().putBoolean("isRootedSended", true).commit();
		} else {
			final boolean isWasRooted = prefs.getBoolean("isRooted", false);
			if (isWasRooted != isRooted) {
				sendEvent(context, "DEVICE_" + (isRooted ? "ROOTED" : "STOCK"), null, 0);
				prefs.edit().putBoolean("isRooted", isRooted).commit();
				prefs.edit().putBoolean("isRootedSended", true).commit();
			}
		}
	}
}

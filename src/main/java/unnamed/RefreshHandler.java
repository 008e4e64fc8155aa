package unnamed;

import android.os.Handler;
import android.os.Message;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * @ignore
 * this class handler for refreshing.
 *
 */
public class RefreshHandler extends Handler {
	private AbstractAdClientView adView;

	public RefreshHandler(AbstractAdClientView adView) {
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		adView.refreshAd();
	}

	/**
	 * Cancel refreshing.
	 */
	public void cancelRefresh() {
		if (hasMessages(0)){
			removeMessages(0);
		}
	}

	/**
	 * Schedule refresh.
	 *
	 * @param time time until ad refresh
	 */
	public synchronized void scheduleRefresh(long time) {
		if (hasMessages(0)) {
			removeMessages(0);
		}
		adView.getRefreshState().reset();
		sendMessageDelayed(obtainMessage(0), time);
	}

	/**
	 * Ad should be refreshed immediately.
	 */
	public synchronized void refreshNow() {
		cancelRefresh();
		sendMessageDelayed(obtainMessage(0), 1);
	}
}

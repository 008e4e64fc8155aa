/*
 * Base for strategies that supply a back-link target URL. Subclasses give the raw URL, and
 * getEncodedTarget returns it URL-encoded as UTF-8, or an empty string if encoding fails.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BackLinkStrategy {
	
	protected Context context;
	
	public BackLinkStrategy(Context context) {
		this.context = context;
	}
	
	public String getEncodedTarget() {
		String targetUrl;
		try {
			targetUrl = URLEncoder.encode(getTargetUrl(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("AdClientTracker", e);
			targetUrl = "";
		}
		return targetUrl;
	}
	
	public abstract String getTargetUrl();
}

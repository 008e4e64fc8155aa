/*
 * Back-link strategy whose target is the app-specific scheme that TrackingHelper2 builds from the
 * package name.
 */
package unnamed;

import android.content.Context;

public class DefaultBackLinkStrategy extends BackLinkStrategy {
	
	public DefaultBackLinkStrategy(Context context) {
		super(context);
	}
	
	@Override
	public String getTargetUrl() {
		return TrackingHelper2.buildBackLinkScheme(context);
	}
}

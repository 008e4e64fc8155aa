// Stand-in for part of the Ogury Presage SDK that the in-tree io.presage classes call: only the members called; it has no adverts and makes no network traffic.
package unnamed;

import android.app.Activity;

/** Makes no helpers: create answers null. */
public class ActivityHelperFactory {
    public static void init() {
    }

    public static ActivityHelper create(Activity activity, ActivityListener listener, Advert advert) {
        return null;
    }
}

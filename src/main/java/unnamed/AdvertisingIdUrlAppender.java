/*
 * Appends the Google Play advertising ID to a query under construction as the google_ad_id
 * parameter.
 */
package unnamed;

import android.content.Context;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdUrlAppender {

    private static String tag = AdvertisingIdUrlAppender.class.getSimpleName();

    /**
     * Adds google_ad_id parameter to tmp
     *
     * @return true if gAdvertisingId added or false otherwise
     */
    public static boolean appendAdvertisingId(Context context, StringBuilder tmp) {
        boolean added = false;
        try {
            // Any Throwable, errors included, is logged at info level and becomes a false result,
            // so the caller can fall back to other IDs.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            Util.appendUrlParam(tmp, "google_ad_id", adInfo.getId());
            added = true;
        } catch (Throwable e) {
            AdClientLog.i(tag, e.getMessage(), null);
        }
        return added;
    }
}

/*
 * Static wrapper over the WebView cookie store that picks the API by Android version: below 21 it
 * syncs through CookieSyncManager, and from 21 on it persists with CookieManager.flush. On older
 * versions startCookieSync must run before flushCookies or stopCookieSync, because
 * CookieSyncManager.getInstance needs createInstance first.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class WebCookieManager {
    private static final CookieManager cookieManager;

    static {
        cookieManager = CookieManager.getInstance();
    }

    public static synchronized void startCookieSync(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().startSync();
        }
    }

    public static synchronized void stopCookieSync() {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    public static synchronized void setAcceptCookies(boolean acceptCookies) {
        cookieManager.setAcceptCookie(acceptCookies);
    }

    public static synchronized void removeExpiredCookies() {
        if (Build.VERSION.SDK_INT < 21) {
            cookieManager.removeExpiredCookie();
        }
    }

    public static synchronized void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }
    
    public static synchronized void flushCookies() {
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}

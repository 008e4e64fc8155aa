package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Tells whether a store app can open this app's market:// page.
 */
public class PlayStoreChecker {
    private PlayStoreChecker() {
    }

    public static boolean isAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // queryIntentActivities lists the activities matching the intent; an empty list means no
        // installed store app can open it.
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}

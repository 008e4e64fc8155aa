/*
 * Opens the in-app landing activity for a URL and reports whether the start call succeeded.
 */
package com.nordenor.android.sdk.inapp.landing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AdClientInAppLanding {

    private static final String TAG = AdClientInAppLanding.class.getSimpleName();

    public static boolean startInAppLandingActivity(Context context, String url) {

        try {
            Intent intent = new Intent(context, AdClientInAppLandingActivity.class);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed when the context is not an Activity. CLEAR_TOP reuses an existing
            // landing activity in the task. Any exception is logged and gives false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }
}

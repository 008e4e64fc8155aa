/*
 * Encodes a download id into an intent for AdClientPopupActivity and decodes it back.
 * getPopupActivityIntent puts the id in the data URI's downloadId query parameter under the
 * DOWNLOAD_PROGRESS action. parse accepts only intents with that action and a numeric id.
 */
package com.nordenor.android.sdk.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A running download whose progress the popup shows, carried in the popup's intent.
 */
public class DownloadProgressAction {

    private static final String ACTION = "DOWNLOAD_PROGRESS";

    public final long downloadId;

    public DownloadProgressAction(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * The action of a DOWNLOAD_PROGRESS intent, else null.
     */
    public static DownloadProgressAction parse(Intent intent) {
        if (ACTION.equals(intent.getAction()) && intent.getData() != null) {
            String id = intent.getData().getQueryParameter("downloadId");
            if (id != null) {
                try {
                    // A non-numeric id, e.g. downloadId=abc, gives null just like a missing one.
                    return new DownloadProgressAction(Long.parseLong(id));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public Intent getPopupActivityIntent(Context context) {
        Uri data = new Uri.Builder().appendQueryParameter("downloadId", String.valueOf(downloadId)).build();
        // NEW_TASK allows starting the popup from a non-activity context; CLEAR_TOP reuses a popup
        // already in the task instead of stacking another.
        return new Intent(ACTION, data, context, AdClientPopupActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}

/*
 * Handles DownloadManager's completion broadcast for downloads the install action store knows
 * about. It queries the download's row, checks that it succeeded, and parses the file as an APK. A
 * readable app launches the install popup for its package. isAvailable lets callers check that the
 * manifest declares this receiver before relying on it. Failed downloads and files without an app
 * are only logged.
 */
package com.nordenor.android.sdk.install;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.nordenor.android.sdk.util.AdClientLog;

import java.io.File;

import unnamed.InstallActionStore;
import unnamed.InstallCheck;

/**
 * Receives finished downloads; for an app an ad started downloading, the popup offers its install
 * (its Open installs it and sets the install reminder).
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * True when the app's manifest declares this receiver.
     */
    public static boolean isAvailable(Context context) {
        // Naming this class in the intent makes the query match only this receiver's manifest
        // entry for the download-complete action, not receivers of other apps.
        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setClass(context, DownloadCompleteReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        return packageManager != null && !packageManager.queryBroadcastReceivers(intent, 0).isEmpty();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when the broadcast carries no id, and it is treated as no download.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Only downloads an ad started have a sub id in the store.
        if (downloadId == -1 || new InstallActionStore(context).removeDownload(downloadId) == null) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // The status is read only after moveToFirst succeeded, so a row exists; a missing
            // cursor, no row for the id, or any status other than successful ends here.
            if (cursor == null || !cursor.moveToFirst()
                    || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                AdClientLog.d("AdClientSDK", "Download " + downloadId + " did not succeed.");
                return;
            }
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            // Only the path part of the local URI is used to locate the APK on disk.
            File apkFile = new File(Uri.parse(localUri).getPath());
            // Parsing the archive yields the package name and version code; null means the file is
            // not a readable APK.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
            if (packageInfo == null) {
                AdClientLog.w("AdClientSDK", "No app in " + apkFile + ", no install offered.", null);
                return;
            }
            // The InstallCheck gets check number 0, the current time as download time, and the
            // parsed package name and version code, and builds the popup intent from them.
            context.startActivity(new InstallCheck(0, apkFile, System.currentTimeMillis(), packageInfo.packageName,
                    packageInfo.versionCode).toPopupIntent(context));
        } finally {
            // The cursor is closed on every path, including the early returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

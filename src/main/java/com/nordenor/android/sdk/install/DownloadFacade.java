package com.nordenor.android.sdk.install;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.nordenor.android.sdk.util.AdClientLog;

import java.io.File;

import unnamed.InstallActionStore;
import unnamed.InstallCheck;

/**
 * Downloads an app an ad offers with the DownloadManager, opens its installation, and reminds the
 * user to install it.
 */
public class DownloadFacade {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** Time from one install reminder to the next. */
    private static final long CHECK_INSTALL_DELAY = AlarmManager.INTERVAL_HOUR;

    private final Context context;

    public DownloadFacade(Context context) {
        this.context = context;
    }

    public boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Enqueues the download into the public downloads folder, remembers the install action's
     * sub id for it and shows its progress.
     */
    public void downloadAndInstall(String url, String userAgent, String contentDisposition, String referer, String installActionSubId) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, APK_MIME_TYPE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (userAgent != null) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        if (referer != null) {
            request.addRequestHeader("Referer", referer);
        }
        request.setMimeType(APK_MIME_TYPE);
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        new InstallActionStore(context).addDownload(downloadId, installActionSubId);
        if (AdClientPopupActivity.isInstalled(context)) {
            context.startActivity(new DownloadProgressAction(downloadId).getPopupActivityIntent(context));
        }
    }

    /**
     * Opens the installation of the file; false when nothing can install it.
     */
    public boolean installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AdClientLog.e("AdClientSDK", "Cannot install " + apkFile, e);
            return false;
        }
    }

    /**
     * Sets the reminder that checks later whether the downloaded app got installed; nothing is set
     * when the file is no readable app.
     */
    public void setCheckInstallAlarm(int checkNumber, File apkFile, long downloadTime, PackageInfo packageInfo) {
        if (packageInfo == null) {
            AdClientLog.w("AdClientSDK", "No app in " + apkFile + ", no install reminder.", null);
            return;
        }
        InstallCheck check = new InstallCheck(checkNumber, apkFile, downloadTime, packageInfo.packageName, packageInfo.versionCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + CHECK_INSTALL_DELAY, check.toPendingIntent(context));
    }
}

/*
 * Shows a title-less popup dialog in one of two modes chosen from the launching intent: download
 * progress when a DownloadProgressAction parses from it, otherwise an install check when an
 * InstallCheck parses, and it finishes when neither does. Each onResume reads the
 * non-market-install setting to show or hide the security hint and the open and fix buttons. In
 * download mode it starts a background thread that polls DownloadManager about ten times a second,
 * posts progress to the UI thread and finishes the popup once the download leaves the pending or
 * running state. onPause interrupts that thread, and the cancel and open buttons schedule the next
 * install check unless the user ticked the opt-out box.
 */
package com.nordenor.android.sdk.install;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nordenor.android.sdk.util.Util;

import java.io.File;
import java.util.List;

import unnamed.ActionDialog;
import unnamed.BaseDialog;
import unnamed.InstallCheck;
import unnamed.ProgressView;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressWarnings("WeakerAccess")
public class AdClientPopupActivity extends Activity {

    private static final String LOG_TAG = AdClientPopupActivity.class.getSimpleName();
    /**
     * Bundle key under which the opt-out checkbox state survives recreation.
     */
    private static final String BUNDLE_KEY_OPT_OUT_CHECKBOX_CHECKED = "bundle_key_opt_out_checkbox_checked";

    /**
     * Set only in download-progress mode.
     */
    private ProgressView downloadProgressView;
    /**
     * Set only in install-check mode; the listeners and setCheckInstallAlarm read it.
     */
    private ActionDialog checkInstallView;
    /**
     * Polling thread created on each onResume in download mode and interrupted in onPause.
     */
    private Thread thread;

    /**
     * True when the package manager resolves an explicit intent for this class, that is, when the
     * host app declares this activity in its manifest.
     */
    public static boolean isInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            final List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent(context, AdClientPopupActivity.class), 0);
            return !list.isEmpty();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        disableFinishOnTouchOutside();

        // Download mode is checked first, so an intent that parses as both shows only the progress
        // view.
        final DownloadProgressAction downloadProgressAction = DownloadProgressAction.parse(getIntent());
        if (downloadProgressAction != null) {
            downloadProgressView = createDownloadProgressView(downloadProgressAction);
            setContentView(downloadProgressView);
            return;
        }

        final InstallCheck checkInstallAction = InstallCheck.fromIntent(getIntent());
        if (checkInstallAction != null) {
            checkInstallView = createCheckInstallView(checkInstallAction, savedInstanceState);
            setContentView(checkInstallView);
            return;
        }

        // Neither action parsed, so there is nothing to show.
        finish();
    }

    @NonNull
    private ProgressView createDownloadProgressView(@NonNull DownloadProgressAction action) {
        final ProgressView view = new ProgressView(this, action);
        view.bottomFixButton.setOnClickListener(createFixListener());
        return view;
    }

    @NonNull
    private ActionDialog createCheckInstallView(@NonNull InstallCheck action,
                                                    @Nullable Bundle savedInstanceState) {
        final ActionDialog view = new ActionDialog(this, action);
        view.noThanksButton.setOnClickListener(createCancelListener());
        view.openButton.setOnClickListener(createOpenListener());
        view.fixButton.setOnClickListener(createFixListener());
        view.bottomFixButton.setVisibility(View.GONE);
        // The box starts unchecked on first creation; after recreation it takes the value saved in
        // onSaveInstanceState.
        view.neverShowCheckBox.setChecked(savedInstanceState != null &&
                savedInstanceState.getBoolean(BUNDLE_KEY_OPT_OUT_CHECKBOX_CHECKED));
        return view;
    }

    private void setContentView(@NonNull BaseDialog view) {
        // Wrap-content parameters let the dialog window size itself to the layout.
        setContentView(view.contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View.OnClickListener createCancelListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling still schedules the next reminder unless the opt-out box is checked.
                setCheckInstallAlarm();
                finish();
            }
        };
    }

    private View.OnClickListener createOpenListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DownloadFacade downloadFacade = new DownloadFacade(AdClientPopupActivity.this);
                final File file = checkInstallView.action.apkFile;
                // A reminder is scheduled only when installApk reports success, but the popup
                // finishes either way.
                final boolean status = downloadFacade.installApk(file);
                if (status) {
                    setCheckInstallAlarm();
                }
                finish();
            }
        };
    }

    private View.OnClickListener createFixListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens security settings on Ice Cream Sandwich and later, otherwise
                    // application settings; a failure to start the screen is only logged.
                    final Intent i = new Intent(Util.isIceCreamSandwichPlus() ?
                            Settings.ACTION_SECURITY_SETTINGS : Settings.ACTION_APPLICATION_SETTINGS);
                    startActivity(i);
                } catch (Exception e) {
                    Log.w(LOG_TAG, e);
                }
            }
        };
    }

    private BaseDialog getAdClientPopupView() {
        // Exactly one field is set once onCreate returns without finishing; the download view wins
        // if both were.
        return downloadProgressView != null ? downloadProgressView : checkInstallView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume so that returning from the settings screen updates the hint
        // and buttons.
        final boolean canInstallNonMarketApps = canInstallNonMarketApps();
        getAdClientPopupView().securityLayout.setVisibility(
                canInstallNonMarketApps ? View.GONE : View.VISIBLE);

        if (downloadProgressView != null) {
            // A new thread each time, because the previous one was interrupted in onPause.
            thread = createDownloadProgressThread();
            thread.start();
        } else {
            // Without the APK file there is nothing to open, so the popup closes.
            if (checkInstallView.action.apkFile.isFile()) {
                checkInstallView.openButton.setVisibility(
                        canInstallNonMarketApps ? View.VISIBLE : View.GONE);
                checkInstallView.fixButton.setVisibility(
                        canInstallNonMarketApps ? View.GONE : View.VISIBLE);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        if (thread != null) {
            // The loop stops at its next sleep; if the interrupt arrives during a query, that
            // sleep throws at once.
            thread.interrupt();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores true only in install-check mode with the box ticked.
        outState.putBoolean(BUNDLE_KEY_OPT_OUT_CHECKBOX_CHECKED,
                checkInstallView != null && checkInstallView.neverShowCheckBox.isChecked());
    }

    /**
     * Left empty so the back key cannot dismiss the popup; only its buttons close it.
     */
    @Override
    public void onBackPressed() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableFinishOnTouchOutside() {
        // setFinishOnTouchOutside exists only from Honeycomb on.
        if (Util.isHoneycombPlus()) {
            setFinishOnTouchOutside(/*finish*/false);
        }
    }

    private void setCheckInstallAlarm() {
        // An opted-out user gets no further reminders.
        if (checkInstallView.neverShowCheckBox.isChecked()) {
            return;
        }

        final File apkFile = checkInstallView.action.apkFile;
        final PackageManager packageManager = getPackageManager();
        final PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), 0);
        // Passes the next check number, so a popup shown for check 1 schedules check 2, with the
        // original download time.
        new DownloadFacade(AdClientPopupActivity.this)
                .setCheckInstallAlarm(
                        checkInstallView.action.checkNumber + 1,
                        apkFile,
                        checkInstallView.action.downloadTime,
                        packageInfo);
    }

    private boolean canInstallNonMarketApps() {
        boolean status;
        try {
            final int installNonMarketApps = Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS);
            // A value of 1 means installs from unknown sources are allowed.
            status = 1 == installNonMarketApps;
        } catch (Settings.SettingNotFoundException snfe) {
            // A missing setting counts as allowed, which hides the hint and fix button.
            status = true;
        }
        return status;
    }

    private Thread createDownloadProgressThread() {
        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        return new Thread() {
            @Override
            public void run() {
                boolean downloading = true;
                while (downloading) {
                    Cursor cursor = null;
                    try {
                        try {
                            // A failed query leaves cursor null, which the next check treats as a
                            // missing download.
                            cursor = downloadManager.query(new DownloadManager.Query()
                                    .setFilterById(downloadProgressView.action.downloadId));
                        } catch (Exception e) {
                            Log.e("AdClientSDK", e.getMessage(), e);
                        }
                        // No row for the id means the download is gone, so the popup closes on the
                        // UI thread and the loop ends.
                        if (cursor == null || !cursor.moveToFirst()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            downloading = false;
                            continue;
                        }

                        final int status = cursor.getInt(cursor.getColumnIndex(
                                DownloadManager.COLUMN_STATUS));
                        // Any other status, such as successful, failed or paused, ends polling and
                        // closes the popup.
                        if (status != DownloadManager.STATUS_PENDING &&
                                status != DownloadManager.STATUS_RUNNING) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            downloading = false;
                            continue;
                        }

                        showProgress(status, cursor);
                        // Closed early here; the finally block's isClosed check avoids closing it
                        // twice.
                        cursor.close();

                        try {
                            // About ten polls per second.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            downloading = false;
                        }
                    } finally {
                        closeCursor(cursor);
                    }
                }
            }
        };
    }

    private void showProgress(int status, Cursor cursor) {
        // Pending downloads have no progress to show, so only running ones update the bar.
        if (status == DownloadManager.STATUS_RUNNING) {
            final long currentSize = cursor.getLong(cursor.getColumnIndex(
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            final long totalSize = cursor.getLong(cursor.getColumnIndex(
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Skips unknown totals such as -1 and anything above int range, so both casts keep
            // their value; for example 1,200,000 of 5,000,000 bytes passes through unchanged.
            if (totalSize > 0 && totalSize <= Integer.MAX_VALUE &&
                    currentSize >= 0 && currentSize <= totalSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressView.showProgress((int) currentSize, (int) totalSize);
                    }
                });
            }
        }
    }

    private static void closeCursor(@Nullable Cursor cursor) {
        // Guards against a null cursor from a failed query and one already closed in the loop.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}

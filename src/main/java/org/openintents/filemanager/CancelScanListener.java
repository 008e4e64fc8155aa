/*
 * Stops the activity's host scan when the dialog is cancelled, such as by the back button or a
 * cancel() call.
 */
package org.openintents.filemanager;

import android.content.DialogInterface;

final class CancelScanListener implements DialogInterface.OnCancelListener {

    final ConnectionSettingsActivity activity;

    CancelScanListener(ConnectionSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.stopScan();
    }
}

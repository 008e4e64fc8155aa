/*
 * Dialog button handler that stops the activity's host scan when clicked, no matter which button
 * triggered it.
 */
package org.openintents.filemanager;

import android.content.DialogInterface;

final class CancelScanClickListener implements DialogInterface.OnClickListener {

    final ConnectionSettingsActivity activity;

    CancelScanClickListener(ConnectionSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stopScan();
    }
}

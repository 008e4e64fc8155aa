package org.openintents.filemanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import unnamed.HostInfo;
import unnamed.NetworkListAdapter;

/**
 * Fills the server field with the chosen host and closes the scan dialog.
 */
final class ScanItemClickListener implements AdapterView.OnItemClickListener {

    final ConnectionSettingsActivity activity;

    final NetworkListAdapter adapter;

    final AlertDialog dialog;

    ScanItemClickListener(
            ConnectionSettingsActivity activity,
            NetworkListAdapter adapter,
            AlertDialog dialog
    ) {

        this.activity = activity;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // The position refers to the filtered list, hence getVisibleItem.
        HostInfo host = adapter.getVisibleItem(arg2);
        if (host != null) {
            activity.serverEdit.setText(host.name);
        }

        // cancel rather than dismiss, so CancelScanListener stops the scan.
        dialog.cancel();
    }
}

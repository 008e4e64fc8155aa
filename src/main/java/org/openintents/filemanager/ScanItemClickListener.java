/*
 * Handles a tap on a scanned host: the chosen host name is copied into the activity's server field
 * and the scan dialog is closed.
 */
package org.openintents.filemanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.b1.android.filemanager.R;

import unnamed.HostListAdapter;
import unnamed.ScannedHost;

final class ScanItemClickListener implements AdapterView.OnItemClickListener {

    final ConnectionSettingsActivity activity;

    final HostListAdapter adapter;

    final AlertDialog dialog;

    ScanItemClickListener(
            ConnectionSettingsActivity activity,
            HostListAdapter adapter,
            AlertDialog dialog
    ) {

        this.activity = activity;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position refers to the filtered list, hence getAddress.
        ScannedHost host = adapter.getAddress(position);
        // A null from the adapter leaves the server field unchanged, but the dialog is still
        // closed below.
        if (host != null) {
            ((EditText) activity.findViewById(R.id.edit_server)).setText(host.host);
        }

        // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}

/*
 * Receives a host scan's results and shows them in the scan dialog's views. Each found host is
 * added to the list adapter, and the hidden filter box appears with the first host. The progress
 * bar is hidden when the scan ends. View changes go through runOnUiThread, because Android views
 * may only be changed on the UI thread.
 */
package org.openintents.filemanager;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import unnamed.HostListAdapter;
import unnamed.ScannedHost;
import unnamed.SmbHostScanner;

final class ScanCallbacks implements SmbHostScanner.ScanListener {

    final ConnectionSettingsActivity activity;

    final HostListAdapter adapter;

    final EditText filterInput;

    final ProgressBar progress;

    ScanCallbacks(ConnectionSettingsActivity activity, HostListAdapter adapter,
                          EditText filterInput, ProgressBar progress) {
        this.activity = activity;
        this.adapter = adapter;
        this.filterInput = filterInput;
        this.progress = progress;
    }

    @Override
    public synchronized void onHostFound(final ScannedHost host) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locks the activity, the same lock the filter watcher takes, so adding a host
                // never interleaves with a filter change.
                synchronized (activity) {
                    // addAddress also keeps the visible list in sync while a filter is active
                    adapter.addAddress(host);

                    if (filterInput.getVisibility() == View.GONE) {
                        filterInput.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onScanFinished() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }
}

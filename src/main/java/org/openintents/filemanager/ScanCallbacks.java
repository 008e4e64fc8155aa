package org.openintents.filemanager;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import unnamed.HostInfo;
import unnamed.NetworkListAdapter;
import unnamed.SmbScanner;

/**
 * Receives scanner events off the UI thread and posts each change to the UI thread, where the
 * adapter and views are touched.
 */
final class ScanCallbacks implements SmbScanner.ScanListener {

    final ConnectionSettingsActivity activity;

    final NetworkListAdapter adapter;

    final EditText filterInput;

    final ProgressBar progress;

    ScanCallbacks(ConnectionSettingsActivity activity, NetworkListAdapter adapter,
                          EditText filterInput, ProgressBar progress) {
        this.activity = activity;
        this.adapter = adapter;
        this.filterInput = filterInput;
        this.progress = progress;
    }

    @Override
    public synchronized void onHostFound(final HostInfo host) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locks the activity, the same lock ScanFilterWatcher takes, so adding a host and
                // changing the filter do not interleave.
                synchronized (activity) {
                    adapter.hosts.add(host);
                    // keep the visible list in sync while a filter is active
                    if (adapter.filtering) {
                        adapter.visibleHosts = adapter.hostFilter.filterHosts(adapter.filterText);
                    }
                    adapter.notifyDataSetChanged();

                    // The filter box appears with the first host found.
                    if (filterInput.getVisibility() == View.GONE) {
                        filterInput.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onFinished() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only hides the progress bar. The dialog and its list stay open.
                progress.setVisibility(View.GONE);
            }
        });
    }
}

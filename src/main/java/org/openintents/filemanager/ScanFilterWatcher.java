/*
 * Refilters the scanned-host list each time the filter text changes, holding the activity lock
 * that the scan callbacks also take while adding hosts.
 */
package org.openintents.filemanager;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.common.base.Strings;

import unnamed.HostListAdapter;

final class ScanFilterWatcher implements TextWatcher {

    final ConnectionSettingsActivity activity;

    final HostListAdapter adapter;

    ScanFilterWatcher(ConnectionSettingsActivity activity, HostListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        synchronized (activity) {
            // Filtering mode is on only for non-empty text: typing "nas" turns it on, and clearing
            // the box turns it off before filtering on the empty string.
            adapter.setFiltering(!Strings.isNullOrEmpty(s.toString()));
            adapter.getFilter().filter(s.toString());
        }
    }
}

package org.openintents.filemanager;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.common.base.Strings;

import unnamed.HostListAdapter;

/**
 * Filters the scan list as the user types. The filtering flag tells ScanCallbacks to refilter when
 * new hosts arrive. Empty text turns filtering off.
 */
final class ScanFilterWatcher implements TextWatcher {

    final ConnectionSettingsActivity activity;

    final HostListAdapter adapter;

    ScanFilterWatcher(ConnectionSettingsActivity activity, HostListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {

        synchronized (activity) {
            adapter.setFiltering(!Strings.isNullOrEmpty(arg0.toString()));
            adapter.getFilter().filter(arg0.toString());
        }
    }
}

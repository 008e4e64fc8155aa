package org.openintents.filemanager;

import android.text.Editable;
import android.text.TextWatcher;

import unnamed.NetworkListAdapter;
import unnamed.StringUtils;

/**
 * Filters the scan list as the user types. The filtering flag tells ScanCallbacks to refilter when
 * new hosts arrive. Empty text turns filtering off.
 */
final class ScanFilterWatcher implements TextWatcher {

    final ConnectionSettingsActivity activity;

    final NetworkListAdapter adapter;

    ScanFilterWatcher(ConnectionSettingsActivity activity, NetworkListAdapter adapter) {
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
            adapter.filtering = !StringUtils.isEmpty(arg0.toString());
            adapter.getFilter().filter(arg0.toString());
        }
    }
}

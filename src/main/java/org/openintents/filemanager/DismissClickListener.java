/*
 * Dialog click handler whose onClick takes no action, leaving any closing of the dialog to the
 * dialog itself.
 */
package org.openintents.filemanager;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final ConnectionSettingsActivity activity;


    DismissClickListener(ConnectionSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface aDialog, int id) {
    }
}

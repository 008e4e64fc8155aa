/*
 * Listener for the cancel button of the mismatch dialog; its empty onClick leaves the button's
 * default dismissal as the only effect.
 */
package org.openintents.filemanager;

import android.content.DialogInterface;

final class PasswordMismatchListener implements DialogInterface.OnClickListener {
    final PasswordConfirmCallback owner;

    PasswordMismatchListener(PasswordConfirmCallback owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}

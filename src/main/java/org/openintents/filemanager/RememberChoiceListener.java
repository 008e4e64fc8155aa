/*
 * Button handler for an open-with dialog. It stores the check box state as the remember-choice
 * preference, then has the activity open the file with another app.
 */
package org.openintents.filemanager;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class RememberChoiceListener implements DialogInterface.OnClickListener {
    final FileManagerActivity activity;
    final CheckBox rememberBox;

    RememberChoiceListener(FileManagerActivity activity, CheckBox rememberBox) {
        this.activity = activity;
        this.rememberBox = rememberBox;
    }

    public final void onClick(DialogInterface dialog, int which) {
        PreferenceActivity.setRememberChoice(activity, rememberBox.isChecked());
        activity.openWithOtherApp();
    }
}

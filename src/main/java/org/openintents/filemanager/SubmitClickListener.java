/*
 * Click handler that submits the activity's pending input; SubmitKeyListener does the same for the
 * Enter key.
 */
package org.openintents.filemanager;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    SubmitClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        FileManagerActivity.submitInput(activity);
    }
}

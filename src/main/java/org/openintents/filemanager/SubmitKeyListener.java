/*
 * Key handler that submits the activity's input when Enter is pressed in the watched view.
 */
package org.openintents.filemanager;

import android.view.KeyEvent;
import android.view.View;

final class SubmitKeyListener implements View.OnKeyListener {
    final FileManagerActivity activity;

    SubmitKeyListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean processed = false;
        // Key code 66 is KEYCODE_ENTER. Acting only on ACTION_DOWN submits once per press, and
        // returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == 66) {
            FileManagerActivity.submitInput(activity);
            processed = true;
        }

        return processed;
    }
}

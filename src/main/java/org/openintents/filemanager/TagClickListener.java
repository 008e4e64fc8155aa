/*
 * Changes to the folder whose path is stored as the clicked view's tag. The tag must be a non-null
 * String.
 */
package org.openintents.filemanager;

import android.view.View;

import java.io.File;

final class TagClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    TagClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        String tag = (String) v.getTag();
        FileManagerActivity.changeDirectory(activity, new File(tag));

    }
}

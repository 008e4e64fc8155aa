/*
 * Handles clicks on one path segment. A click on the folder already shown opens the go-to dialog,
 * and any other segment switches the activity to that folder; the check uses File.equals on the
 * two paths.
 */
package org.openintents.filemanager;

import android.view.View;

import java.io.File;

final class PathClickListener implements View.OnClickListener {
    final FileManagerActivity activity;
    final File path;

    PathClickListener(FileManagerActivity activity, File path) {
        this.activity = activity;
        this.path = path;
    }

    public final void onClick(View v) {
        if (path.equals(activity.currentDirectory)) {
            activity.showGoToDialog();
        } else {
            FileManagerActivity.changeDirectory(activity, path);
        }

    }
}

/*
 * Handles the root button. When the folder shown is already "/" it opens the go-to dialog instead;
 * only a path string exactly equal to "/" counts as the root.
 */
package org.openintents.filemanager;

import android.view.View;

import java.io.File;

final class RootClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    RootClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (activity.currentDirectory.getPath().equals("/")) {
            activity.showGoToDialog();
        } else {
            FileManagerActivity.changeDirectory(activity, new File("/"));
        }

    }
}

/*
 * Handles the second password entry when creating a protected archive. If it matches the first,
 * the compression job starts with the stored files, target, password and split size. If not, a
 * mismatch dialog appears whose cancel button only closes it, so no job starts.
 */
package org.openintents.filemanager;

import android.app.AlertDialog;

import java.io.File;
import java.util.List;

import org.b1.android.filemanager.R;

import unnamed.Callback;
import unnamed.CompressJobStarter;

final class PasswordConfirmCallback implements Callback {
    final FileManagerActivity activity;
    final String password;
    final CompressJobStarter job;
    final List files;
    final File target;
    final long splitSize;

    PasswordConfirmCallback(FileManagerActivity activity, String password, CompressJobStarter job, List files, File target, long splitSize) {
        this.activity = activity;
        this.password = password;
        this.job = job;
        this.files = files;
        this.target = target;
        this.splitSize = splitSize;
    }

    @Override
    public final void accept(Object value) {
        String secondPassword = (String) value;
        // Exact, case-sensitive comparison; password must be non-null because equals is called on
        // it.
        if (password.equals(secondPassword)) {
            job.start(files, target, password, splitSize);
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.passwords_do_not_match)
                    .setNeutralButton(R.string.bookmarks_cancel, new PasswordMismatchListener(this)).show();
        }

    }
}

// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2;

/** Told how many of the total bytes a transfer has moved so far. */
public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}

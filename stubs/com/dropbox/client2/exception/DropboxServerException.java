// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2.exception;

/** The server answered with an error status, kept in {@link #error}. */
public class DropboxServerException extends DropboxException {

    /** HTTP status of the reply. */
    public int error;

    public DropboxServerException(int error, String body) {
        super("Dropbox server error " + error + ": " + body);
        this.error = error;
    }
}

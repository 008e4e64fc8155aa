// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2.exception;

/** The local storage ran out of space during a download. */
public class DropboxLocalStorageFullException extends DropboxException {

    public DropboxLocalStorageFullException(String message) {
        super(message);
    }
}

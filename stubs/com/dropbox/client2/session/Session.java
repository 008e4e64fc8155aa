// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2.session;

import org.apache.http.HttpRequest;

/** An authorised Dropbox session: signs each request the API sends. */
public interface Session {

    /** Which root the app may reach: the whole Dropbox. */
    enum AccessType {
        DROPBOX("dropbox");

        private final String root;

        AccessType(String root) {
            this.root = root;
        }

        @Override
        public String toString() {
            return root;
        }
    }

    AccessType getAccessType();

    void sign(HttpRequest request);
}

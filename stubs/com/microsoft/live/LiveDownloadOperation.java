// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
package com.microsoft.live;

import java.io.InputStream;
import java.net.HttpURLConnection;

/** An open download: the body stream of the reply. */
public class LiveDownloadOperation {

    private final HttpURLConnection connection;
    private final InputStream stream;

    LiveDownloadOperation(HttpURLConnection connection, InputStream stream) {
        this.connection = connection;
        this.stream = stream;
    }

    public InputStream getStream() {
        return stream;
    }

    public void cancel() {
        connection.disconnect();
    }
}

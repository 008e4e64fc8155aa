package org.openintents.filemanager;

import android.app.Application;

public class App extends Application {
    /**
     * No setup beyond the platform's own onCreate.
     */
    public void onCreate() {
        super.onCreate();
    }
}

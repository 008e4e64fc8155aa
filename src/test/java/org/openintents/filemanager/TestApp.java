package org.openintents.filemanager;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** Robolectric takes this in place of App in tests: the device's primary external storage is mounted, as on a phone. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("primary");
        super.onCreate();
    }
}

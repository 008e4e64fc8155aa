package org.openintents.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import org.openintents.executor.service.ExecutionService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric takes this in place of App in tests and in the start: the device's primary external
 * storage is mounted, as on a phone, and binding the job service reaches a real ExecutionService.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("primary");
        super.onCreate();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ExecutionService.class),
                Robolectric.buildService(ExecutionService.class).create().get().onBind(new Intent()));
    }
}

package org.openintents.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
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
        // Wi-Fi's DHCP answer, which the SMB scan reads, is this machine: 127.0.0.1/8 (lowest byte first).
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = dhcp.dns1 = 0x0100007f;
        dhcp.netmask = 0xff;
        shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setDhcpInfo(dhcp);
    }
}

// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mopub.common;

import android.os.Build;

/** Device facts. There is no advertising id here, so the device id is unknown (null). */
public final class ClientMetadata {
    private static final ClientMetadata INSTANCE = new ClientMetadata();

    private ClientMetadata() {
    }

    public static ClientMetadata getInstance() {
        return INSTANCE;
    }

    public String getDeviceId() {
        return null;
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }
}

/*
 * Appends one kind of device identifier to a query under construction, in order of preference: the
 * advertising ID, then hashes of the telephony device ID, then hashes of ANDROID_ID.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.common.base.Strings;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

public class DeviceIdUrlAppender {

    private static String tag = DeviceIdUrlAppender.class.getSimpleName();

    /**
     * Add different info which identify a device to tmp to be able to send it to server
     */
    public static void appendDeviceIds(Context context, StringBuilder tmp) {
        // Below API 9 the advertising ID is never tried; from API 9 on, the fallbacks run only
        // when appending it fails. Each fallback ID is sent as both SHA-1 and MD5 hex, and nothing
        // is appended when neither ID is available.
        if (Build.VERSION.SDK_INT < 9 || !AdvertisingIdUrlAppender.appendAdvertisingId(context, tmp)) {
            String did = getDeviceId(context);
            if (did != null) {
                Util.appendUrlParam(tmp, "device_id_sha1", Util.getSha1Hex(did));
                Util.appendUrlParam(tmp, "device_id_md5", Util.getMd5Hex(did));
            } else {
                did = getAndroidId(context);
                if (did != null) {
                    Util.appendUrlParam(tmp, "android_id_sha1", Util.getSha1Hex(did));
                    Util.appendUrlParam(tmp, "android_id_md5", Util.getMd5Hex(did));
                }
            }
        }
    }

    private static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            // emptyToNull turns an empty ID into null so the code falls through to ANDROID_ID; an
            // exception, such as a SecurityException without READ_PHONE_STATE, is logged and also
            // yields null.
            deviceId = Strings.emptyToNull(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            AdClientLog.i(tag, "Cannot get Device ID: " + e.getMessage(), e);
        }
        return deviceId;
    }

    private static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Strings.emptyToNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) { // should never happen
            AdClientLog.e(tag, "Should never happen", e);
        }
        return androidId;
    }

}

/*
 * Holds one pending install check for a downloaded APK and carries it through Android intents.
 * toUri writes all five fields as query parameters of a URI with no scheme or path;
 * toPendingIntent puts that URI in a "CHECK_INSTALL" intent for the AdClientSynchronizer service,
 * and toPopupIntent in one for the AdClientPopupActivity activity. fromIntent reverses this,
 * giving null when the action differs, the data is absent, or any parameter is missing or
 * unparsable. ActionDialog reads checkNumber to pick its wording.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordenor.android.sdk.install.AdClientPopupActivity;
import com.nordenor.android.sdk.synchronization.AdClientSynchronizer;
import com.nordenor.android.sdk.util.AdClientLog;

import java.io.File;

public class InstallCheck 
{
    // -----------------------------------------------------------------------------------------------------------------
    private static final String TAG = InstallCheck.class.getSimpleName();
    
    // -----------------------------------------------------------------------------------------------------------------
    public final int checkNumber;
    
    public final File apkFile;

    public final long downloadTime;

    public final String packageName;

    public final int versionCode;

    // -----------------------------------------------------------------------------------------------------------------
    public InstallCheck(int checkNumber, File apkFile, long downloadTime, String packageName, int versionCode)
    {
        this.checkNumber = checkNumber;
        this.apkFile = apkFile;
        this.downloadTime = downloadTime;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public static InstallCheck fromIntent(Intent callingIntent)
    {
        InstallCheck result = null;

        // Checked first, so an intent with another or a null action returns null without reading
        // its data; the constant-first equals avoids a null dereference.
        if ("CHECK_INSTALL".equals(callingIntent.getAction()))
        {
            Uri data = callingIntent.getData();
            if (data != null)
            {
                try
                {
                    // A missing parameter throws IllegalArgumentException and a bad number throws
                    // NumberFormatException, its subclass, so both reach the single catch.
                    // Example: checkNumber=abc makes parseInt fail, a warning is logged and null
                    // is returned.
                    result =
                        new InstallCheck(
                            Integer.parseInt(requireQueryParameter(data, "checkNumber")),
                            new File(requireQueryParameter(data, "apkFile")),
                            Long.parseLong(requireQueryParameter(data, "downloadTime")),
                            requireQueryParameter(data, "packageName"),
                            Integer.parseInt(requireQueryParameter(data, "versionCode")));
                }
                catch (IllegalArgumentException iae)
                {
                    AdClientLog.w(TAG, iae.getMessage(), null);
                }
            }
        }

        // Null unless every parameter parsed.
        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public PendingIntent toPendingIntent(Context context)
    {
        // The explicit component and action target the service, and the URI data makes each
        // check's intent differ from another check's.
        Intent service = new Intent("CHECK_INSTALL", toUri(), context, AdClientSynchronizer.class);
        // Request code 0 and no flags: the platform returns an existing PendingIntent when one
        // matches an equal intent (same action, data and component), otherwise it creates a new
        // one.
        return PendingIntent.getService(context, 0, service, 0);
    }

    // -----------------------------------------------------------------------------------------------------------------
    public Intent toPopupIntent(Context context)
    {
        // NEW_TASK allows starting the activity from a non-activity context; CLEAR_TOP clears any
        // activities above an existing instance of the popup in its task.
        return new Intent("CHECK_INSTALL", toUri(), context, AdClientPopupActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    // -----------------------------------------------------------------------------------------------------------------
    private static String requireQueryParameter(Uri uri, String name)
    {
        // An absent key yields null here, which is turned into an exception naming the key.
        String result = uri.getQueryParameter(name);
        if (result == null)
        {
            throw new IllegalArgumentException("Cannot find parameter: " + name);
        }
        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------
    private Uri toUri()
    {
        // Keys must match the names fromIntent requests; Uri.Builder encodes the values and
        // getQueryParameter decodes them, so paths with spaces or symbols survive the round trip.
        return new Uri.Builder()
            .appendQueryParameter("checkNumber", String.valueOf(checkNumber))
            .appendQueryParameter("apkFile", apkFile.getPath())
            .appendQueryParameter("downloadTime", String.valueOf(downloadTime))
            .appendQueryParameter("packageName", packageName)
            .appendQueryParameter("versionCode", String.valueOf(versionCode))
            .build();
    }
}

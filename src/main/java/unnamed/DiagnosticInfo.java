/*
 * Collects diagnostic text and package lookups for error handling. buildErrorReport puts the app
 * version and device build fields in front of a message and a stack trace. getPackageInfo returns
 * a placeholder when the lookup fails, so getAppVersion always has an object to format. The
 * resource helpers convert between string resource ids and their entry names.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticInfo
{
    private static final Logger LOG = LoggerFactory.getLogger(DiagnosticInfo.class);

    /**
     * Output is KEY=value header lines, then the optional message section, then a blank line and
     * the stack trace, which appears only for a non-null e.
     */
    public static String buildErrorReport(String message, Throwable e, String appVersion)
    {
        StringWriter s = new StringWriter();
        PrintWriter writer = new PrintWriter(s);

        writer.println("APP_VERSION=" + appVersion);
        writer.println("SDK_INT=" + Build.VERSION.SDK_INT);
        writer.println("RELEASE=" + Build.VERSION.RELEASE);
        writer.println("MODEL=" + Build.MODEL);

        // A message that is null or empty is left out together with its blank separator line.
        if (!Strings.isNullOrEmpty(message))
        {
            writer.println();
            writer.println(message);
        }

        if (e != null)
        {
            writer.println();
            e.printStackTrace(writer);
        }
        return s.toString();
    }

    /**
     * Returns an empty string for a null throwable, so callers can run contains checks on the
     * result without testing for null.
     */
    public static String getStackTrace(Throwable e)
    {
        StringWriter s = new StringWriter();
        PrintWriter writer = new PrintWriter(s);
        if (e != null)
            e.printStackTrace(writer);
        return s.toString();
    }

    public static String getAppVersion(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        // After the fallback in getPackageInfo, packageName is null and versionCode is 0, giving
        // "null unknown (0)".
        return info.packageName + " " + info.versionName + " (" + info.versionCode + ")";
    }

    public static PackageInfo getPackageInfo(Context context)
    {
        PackageInfo info;
        try
        {
            // Any exception here is logged and replaced by an empty PackageInfo whose versionName
            // is "unknown".
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (Exception ex)
        {
            LOG.warn("Cannot detect own version", ex);
            info = new PackageInfo();
            info.versionName = "unknown";
        }
        return info;
    }

    public static String getResourceName(Context context, int resourceId)
    {
        // Returns only the entry part of the name, for example out_of_memory_error for
        // R.string.out_of_memory_error.
        return context.getResources().getResourceEntryName(resourceId);
    }

    public static int getResourceId(Context context, String name)
    {
        // Looks only among string resources of the app's own package; Android returns 0 when no
        // such name exists.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}

/*
 * Maps a throwable to the entry name of a string resource that describes it, or to null when
 * nothing matches. Most checks render the full stack trace and search it for fixed substrings, so
 * a message from any exception in the chain counts. The first matching test wins, which makes the
 * order of the if statements significant. Errors whose trace carries the network-session prefix
 * are also reported to Analytics and then matched against a separate table of server messages. Any
 * parameters for the chosen message are written into the list the caller passes in.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import com.google.common.base.Strings;

import org.b1.android.filemanager.R;

public class ErrorMessages
{
    public static String getErrorMessage(Context context, Throwable e, List<String> messageParams)
    {
        // The list is cleared first so it holds only parameters for this result; only the
        // missing-volume case adds one.
        messageParams.clear();

        if (e == null)
        {
            return null;
        }

        // Out-of-memory is checked on the exception objects themselves, walking causes and
        // suppressed errors, before any trace string is built.
        if (isOutOfMemory(e))
        {
            return DiagnosticInfo.getResourceName(context, R.string.out_of_memory_error);
        }

        String stackTrace = DiagnosticInfo.getStackTrace(e);

        // The zip error code is matched by its enum constant name as it appears in the trace text.
        if (stackTrace.contains(ZipErrorCode.NO_MEMORY.name()))
            return DiagnosticInfo.getResourceName(context, R.string.out_of_memory_error);

        if (stackTrace.contains("B1 archive version not supported"))
            return DiagnosticInfo.getResourceName(context, R.string.archive_version_is_not_supported);

        if (stackTrace.contains("No space left on device"))
            return DiagnosticInfo.getResourceName(context, R.string.no_space_left_on_device);

        if (stackTrace.contains("File too large"))
            return DiagnosticInfo.getResourceName(context, R.string.file_too_large);

        if (stackTrace.contains("Cannot create folder instead of file"))
            return DiagnosticInfo.getResourceName(context, R.string.cannot_overwrite_file);

        if (stackTrace.contains("Cannot create file: folder or other object already exists"))
            return DiagnosticInfo.getResourceName(context, R.string.cannot_overwrite_folder);

        // Read-only is tested before access errors, so a trace holding both "Read-only file
        // system" and "Cannot copy" maps to read_only_file_system.
        if (isReadOnlyError(stackTrace))
            return DiagnosticInfo.getResourceName(context, R.string.read_only_file_system);

        if (isAccessError(stackTrace))
            return DiagnosticInfo.getResourceName(context, R.string.cannot_read_file_or_folder);

        if (stackTrace.contains("File is empty"))
            return DiagnosticInfo.getResourceName(context, R.string.file_is_empty);

        if (stackTrace.contains("File is HTML"))
            return DiagnosticInfo.getResourceName(context, R.string.file_is_html);

        if (stackTrace.contains("File is not an archive"))
            return DiagnosticInfo.getResourceName(context, R.string.file_is_not_an_archive);

        if (stackTrace.contains("Cannot find volume"))
        {
            // The file name comes from the first MissingVolumeException found in the chain; if
            // none is found, null is added.
            messageParams.add(getFileNameFromError(e));
            return DiagnosticInfo.getResourceName(context, R.string.cannot_find_file);
        }

        if (stackTrace.contains("UNSUPPORTEDMETHOD"))
            return DiagnosticInfo.getResourceName(context, R.string.compression_type_not_supported);

        // Any trace containing java.lang.IllegalStateException maps to crc_error here when no
        // earlier test matched.
        if (isDataError(stackTrace))
            return DiagnosticInfo.getResourceName(context, R.string.crc_error);

        // A tracked error starts Analytics and sends it the whole trace. The result of the
        // connection table is returned as is, even when it is null, so later checks are not
        // reached.
        if (isTrackedError(stackTrace))
        {
            Analytics analytics = Analytics.getInstance();
            analytics.start(context, false);
            analytics.trackNetworkError(context, stackTrace);

            return getConnectionErrorMessage(context, e, messageParams);
        }

        // All three substrings must be present, so this matches only an extract job's create
        // failure that carries the "Bad address" text.
        if (stackTrace.contains("ExtractJob") && stackTrace.contains("Cannot create") && stackTrace.contains("Bad address"))
            return DiagnosticInfo.getResourceName(context, R.string.path_in_archive_too_long);

        return null;
    }

    public static boolean isTrackedError(String stackTrace)
    {
        // Matches NetworkSession.errorPrefix anywhere in the trace, not only at its start.
        return stackTrace.contains(NetworkSession.errorPrefix);
    }

    public static String getConnectionErrorMessage(Context context, Throwable e, List<String> messageParams)
    {
        context.getResources();

        // Uses the same first-match scan as getErrorMessage over server and session messages;
        // messageParams is accepted but never filled here.
        String stackTrace = DiagnosticInfo.getStackTrace(e);

        if (stackTrace.contains("Connection error occured."))
            return DiagnosticInfo.getResourceName(context, R.string.connection_error_occured);

        if (stackTrace.contains("User name okay, need password."))
            return DiagnosticInfo.getResourceName(context, R.string.user_ok_need_password);

        if (stackTrace.contains("Need account for login."))
            return DiagnosticInfo.getResourceName(context, R.string.need_account_for_login);

        if (stackTrace.contains("Cannot connect to remote server."))
            return DiagnosticInfo.getResourceName(context, R.string.cannot_connect_to_server);

        if (stackTrace.contains("Invalid username or password."))
            return DiagnosticInfo.getResourceName(context, R.string.invalid_user_name_or_password);

        if (stackTrace.contains("Requested file action not taken."))
            return DiagnosticInfo.getResourceName(context, R.string.requested_file_action_not_taken);

        if (stackTrace.contains("Insufficient storage space on server or file busy."))
            return DiagnosticInfo.getResourceName(context, R.string.insufficient_storage_space_or_file_busy);

        if (stackTrace.contains("Not enough permissions."))
            return DiagnosticInfo.getResourceName(context, R.string.not_enough_permissions);

        if (stackTrace.contains("Not enough permissions or file not found."))
            return DiagnosticInfo.getResourceName(context, R.string.not_enough_permissions_or_file_not_found);

        if (stackTrace.contains("Cannot create a file when that file already exists."))
            return DiagnosticInfo.getResourceName(context, R.string.file_already_exist);

        if (stackTrace.contains("Not logged in (check your credentials)."))
            return DiagnosticInfo.getResourceName(context, R.string.not_logged_in);

        if (stackTrace.contains("File or directory name not allowed."))
            return DiagnosticInfo.getResourceName(context, R.string.file_name_not_allowed);

        if (stackTrace.contains("The connection was closed by the remote host."))
            return DiagnosticInfo.getResourceName(context, R.string.the_connection_was_closed_by_the_remote_host);

        if (stackTrace.contains("Directory not empty."))
            return DiagnosticInfo.getResourceName(context, R.string.directory_not_empty);

        if (stackTrace.contains("Too many users, server is full."))
            return DiagnosticInfo.getResourceName(context, R.string.too_many_users_server_is_full);

        if (stackTrace.contains("The specified user does not exist."))
            return DiagnosticInfo.getResourceName(context, R.string.user_does_not_exist);

        if (stackTrace.contains("The specified domain did not exist."))
            return DiagnosticInfo.getResourceName(context, R.string.domain_did_not_exist);

        if (stackTrace.contains("The specified path is invalid."))
            return DiagnosticInfo.getResourceName(context, R.string.invalid_path);

        if (stackTrace.contains("Invalid operation."))
            return DiagnosticInfo.getResourceName(context, R.string.invalid_operation);

        if (stackTrace.contains("Invalid file size."))
            return DiagnosticInfo.getResourceName(context, R.string.invalid_file_size);

        if (stackTrace.contains("Bad or expired access token."))
            return DiagnosticInfo.getResourceName(context, R.string.expired_access_token);

        if (stackTrace.contains("Bandwidth limit reached"))
            return DiagnosticInfo.getResourceName(context, R.string.bandwidth_limit_reached);

        return null;
    }

    private static boolean isOutOfMemory(Throwable e)
    {
        // Walks the cause chain and recurses into every suppressed error of a MultiException, so
        // an OutOfMemoryError nested at any depth in either is found.
        while (e != null) {
            if (e instanceof OutOfMemoryError)
                return true;
            if (e instanceof MultiException) {
                for (Throwable extra : ((MultiException) e).getSuppressedErrors()) {
                    if (isOutOfMemory(extra))
                        return true;
                }
            }
            e = e.getCause();
        }

        return false;
    }

    private static boolean isDataError(String stackTrace)
    {
        // B1 broken archive is also data error
        return stackTrace.contains("CRCERROR")
                || stackTrace.contains("DATAERROR")
                || stackTrace.contains(IllegalStateException.class.getName())
                || stackTrace.contains("Volume broken or not a B1 archive")
                || stackTrace.contains("java.io.EOFException")
                || stackTrace.contains(ZipErrorCode.BAD_DATA.name())
                ;
    }

    private static boolean isReadOnlyError(String trace)
    {
        // && binds tighter than ||, so "Permission denied" counts only together with "Cannot
        // create" or "Cannot delete".
        return trace.contains("Read-only file system")
                || trace.contains("Parent directory of file is not writable")
                || trace.contains("in folder (mode: R-X)")
                || trace.contains("Permission denied") && (trace.contains("Cannot create") || trace.contains("Cannot delete"))
                ;
    }

    private static boolean isAccessError(String trace)
    {
        // EOPEN and EREAD are matched by their enum constant names in the trace.
        return trace.contains("Cannot list folder")
                || trace.contains("Neither file nor folder")
                || trace.contains("Object does not exist")
                || trace.contains("Cannot copy")
                || trace.contains("No such file or directory")
                || trace.contains(ZipErrorCode.EOPEN.name())
                || trace.contains(ZipErrorCode.EREAD.name())
                ;
    }

    private static String getFileNameFromError(Throwable e)
    {
        // Uses the same traversal as isOutOfMemory. The first MissingVolumeException supplies its
        // path, and a null path becomes an empty string before it reaches FileUtils.getFileName.
        // Returns null when the chain holds no such exception.
        while (e != null) {
            if (e instanceof MissingVolumeException)
                return FileUtils.getFileName(Strings.nullToEmpty(((MissingVolumeException) e).getVolumePath()));
            if (e instanceof MultiException) {
                Iterator<Throwable> iterator = ((MultiException) e).getSuppressedErrors().iterator();
                while (iterator.hasNext()) {
                    Throwable extra = iterator.next();
                    String retVal = getFileNameFromError(extra);
                    if (retVal != null)
                        return retVal;
                }
            }
            e = e.getCause();
        }

        return null;
    }
}

package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.common.base.Strings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.IconifiedText;
import org.openintents.filemanager.PreferenceActivity;

/**
 * Asynchronously scans a directory, reporting the progress and
 * finally reporting the results into the given handler.
 */
public class DirectoryScanner extends Thread {
    private File directory;
    private Context context;
    private Handler handler;
    private MimeTypeRegistry mimeTypes;
    private String sdCardPath;
    private String filterFileType;
    private String filterMimeType;
    private boolean writeableOnly;
    private boolean directoriesOnly;
    private long startTime;
    private final boolean multiselect;

    /**
     * Set from another thread to stop the scan. It is checked after listing, per file and before
     * sending, and once it is set no result is sent.
     */
    public volatile boolean aborted;

    /**
     * Creates a new DirectoryScanner instance operating on the
     * given parameters, sending progress and final results to the
     * given handler.
     */
    public DirectoryScanner(final File directory,
                            final Context context,
                            final Handler handler,
                            final MimeTypeRegistry mimeTypes,
                            final String filterFiletype, final String filterMimetype,
                            final String sdCardPath,
                            final boolean writeableOnly, final boolean directoriesOnly,
                            final boolean multiselect) {
        super("Directory Scanner");
        this.directory = directory;
        this.context = context;
        this.handler = handler;
        this.mimeTypes = mimeTypes;
        this.filterFileType = filterFiletype;
        this.filterMimeType = filterMimetype;
        this.sdCardPath = sdCardPath;
        this.writeableOnly = writeableOnly;
        this.directoriesOnly = directoriesOnly;
        this.multiselect = multiselect;
    }

    /**
     * Called on every exit path of run so the finished thread holds no context, handler or
     * registry. Nothing may use them afterwards.
     */
    private void releaseResources() {
        context = null;
        mimeTypes = null;
        handler = null;
    }

    @Override
    public void run() {
        Log.v("OIFM_DirScanner", "Scanning directory " + directory);

        final File[] files = directory.listFiles();
        if (aborted) {
            Log.v("OIFM_DirScanner", "Scan aborted");

            releaseResources();
            return;
        }

        final int totalCount;
        if (files == null) {
            // this can happen if the directory is inaccessible. Since
            // this must not crash the application, we handle this gracefully.
            Log.v("OIFM_DirScanner", "Returned null - inaccessible directory?");
            totalCount = 0;
        } else {
            totalCount = files.length;
        }

        // Timing starts after listing, so the one-second progress delay counts only the checking
        // loop.
        startTime = SystemClock.uptimeMillis();
        int progress = 0;
        Log.v("OIFM_DirScanner", "Counting files... (total count=" + totalCount + ")");
        // Each list is sized for the whole listing, since any entry may end up in any of them.
        final List<IconifiedText> listDir = new ArrayList<IconifiedText>(totalCount);
        final List<File> listDirFile = new ArrayList<File>(totalCount);
        final List<IconifiedText> listFile = new ArrayList<IconifiedText>(totalCount);
        final List<File> listFileFile = new ArrayList<File>(totalCount);

        final List<IconifiedText> listSdCard = new ArrayList<IconifiedText>(3);
        final List<IconifiedText> listUp = new ArrayList<IconifiedText>(3);

        boolean noMedia = false;

        final Drawable iconDirectory = context.getResources().getDrawable(R.drawable.ic_launcher_folder);
        final Drawable iconDefaultFile = context.getResources().getDrawable(R.drawable.ic_launcher_file);

        final boolean displayHiddenFiles = PreferenceActivity.isShowHiddenFiles(context);

        /* Add an entry for the parent to get back to parent directory
         * if not in multiselect mode and if it is not the sdCard root.
         */
        if (!multiselect &&
                (!directory.getAbsolutePath().equals(sdCardPath))) {

            final File parentDirectory = directory.getParentFile();
            if (parentDirectory != null) {
                String parentName = parentDirectory.getAbsolutePath().equals(sdCardPath)
                        ? context.getString(R.string.home_location) : parentDirectory.getName();
                if (Strings.isNullOrEmpty(parentName)) {
                }
                parentName = "..";
                final IconifiedText directoryUp =
                        new IconifiedText(parentName, "", context.getResources().getDrawable(
                                R.drawable.ic_launcher_folder_open));
                directoryUp.setParentEntry(true);
                listUp.add(directoryUp);
            }
        }
        if (files != null) {
            for (final File currentFile : files) {
                if (aborted) {
                    Log.v("OIFM_DirScanner", "Scan aborted while checking files");

                    releaseResources();
                    return;
                }
                progress++;
                reportProgress(progress, totalCount);

                // Hidden entries of every kind, directories included, are skipped unless the
                // preference allows them.
                if (displayHiddenFiles || !currentFile.isHidden()) {
                    if (currentFile.isDirectory()) {
                        // The card root is listed separately and is kept even when only writeable
                        // entries are wanted.
                        if (currentFile.getAbsolutePath().equals(sdCardPath)) {
                            listSdCard.add(new IconifiedText(
                                    currentFile.getName(),
                                    "", iconDirectory));
                        } else if (!writeableOnly || currentFile.canWrite()) {
                            listDirFile.add(currentFile);
                        }
                    } else {
                        final String fileName = currentFile.getName();

                        // The name is matched case-insensitively. Since names starting with a dot
                        // count as hidden, this is reached only when hidden files are displayed.
                        if (!noMedia && fileName.equalsIgnoreCase(".nomedia")) {
                            noMedia = true;
                        }

                        final boolean filter_ext, filter_mime;

                        final String mimetype = mimeTypes.getMimeType(fileName);
                        final String filetype = FileUtils.getDotExtension(fileName);

                        // An empty extension filter accepts every file.
                        if (filetype.equalsIgnoreCase(filterFileType)
                                || Strings.isNullOrEmpty(filterFileType)) {
                            filter_ext = true;
                        } else {
                            filter_ext = false;
                        }

                        filter_mime = filterMimeType != null &&
                                (mimetype.contentEquals(filterMimeType)
                                        || filterMimeType.contentEquals("*/*")
                                        || filterFileType == null);

                        // A file is kept if either test passes. directoriesOnly drops every file.
                        if (!directoriesOnly && (filter_ext || filter_mime)) {
                            listFileFile.add(currentFile);
                        }
                    }
                }
            }
        }

        Log.v("OIFM_DirScanner", "Sorting results...");
        final int sortBy = PreferenceActivity.getSortBy(context);
        final boolean ascending = PreferenceActivity.isSortAscending(context);
        // Directories use the alternate comparator, so size order falls back to name for them.
        Collections.sort(listDirFile, FileComparatorFactory.createAltComparator(sortBy, ascending));
        Collections.sort(listFileFile, FileComparatorFactory.createComparator(sortBy, ascending));
        // Display entries are built after sorting so their order follows the sorted files.
        for (final File f : listDirFile) {
            listDir.add(new IconifiedText(f.getName(), FileUtils.formatDate(context, f.lastModified()), iconDirectory));
        }
        for (final File currentFile : listFileFile) {
            final String mimetype = mimeTypes.getMimeType(currentFile.getName());
            Drawable icon = loadIcon(currentFile, mimetype);
            if (icon != null) {
                // Loaded icons are fitted to the default file icon's intrinsic width and height.
                final int width = iconDefaultFile.getIntrinsicWidth();
                final int height = iconDefaultFile.getIntrinsicHeight();
                icon = BitmapScaler.fitDrawable(icon, width, height, context);
            }
            // Covers both a null mime type and a failed lookup in every icon source.
            if (icon == null) {
                icon = iconDefaultFile;
            }
            final String fileInfo = formatFileInfo(context, currentFile.length(), currentFile.lastModified());
            listFile.add(new IconifiedText(
                    currentFile.getName(), fileInfo, icon));
        }

        // An abort during sorting or icon loading does not stop those loops. Only the result
        // message is dropped.
        if (!aborted) {
            Log.v("OIFM_DirScanner", "Sending data back to main thread");

            final DirectoryContents contents = new DirectoryContents();
            contents.directories = listDir;
            contents.files = listFile;
            contents.sdCardEntries = listSdCard;
            contents.upEntries = listUp;
            contents.noMedia = noMedia;

            // 500: directory scan complete
            final Message msg = handler.obtainMessage(500);
            msg.obj = contents;
            msg.sendToTarget();
        }

        releaseResources();
    }

    /**
     * Formats the given information regarding a file into a string.
     *
     * @param fileSize     size of the file (may be <code>null</code>)
     * @param lastModified last modified time stamp of the file (may be <code>null</code>)
     * @return formatted string.
     */
    public static String formatFileInfo(Context context, Long fileSize, Long lastModified) {
        // Example: a null size with a date gives just the date. The " , " separator is added only
        // when the size text is non-empty.
        String result = formatFileSize(context, fileSize);
        if (lastModified != null) {
            if (result.length() > 0) {
                result = result.concat(" , ");
            }
            result = result.concat(FileUtils.formatDate(context, lastModified));
        }

        return result;
    }

    private static String formatFileSize(Context context, Long fileSize) {
        String result = "";
        if (fileSize != null) {
            try {
                // If the Formatter method was not found it is null, invoke throws, and the catch
                // below is used.
                result = (String) formatFileSizeMethod.invoke(null, context, fileSize);
            } catch (Exception ex) {
                // The fallback uses whole kilobytes, rounded down: 1536 bytes gives "1 KB", 500
                // bytes gives "0 KB".
                result = Long.toString((fileSize) / 1024);
                result += " KB";
            }
        }
        return result;
    }

    /**
     * Reports the progress of scanning the directory back to the creating
     * object (given the handler passed to the constructor).
     * <p/>
     * Since reporting to often may slow down the main thread too much,
     * progress is only reported every 50 files, and only once the scan
     * has been running for at least a second.
     *
     * @param progress      current progress (number of files checked so far)
     * @param maxProgress   total amount of files
     */
    private void reportProgress(final int progress, final int maxProgress) {
        // A directory with fewer than 50 entries never reports progress.
        if (progress % 50 == 0) {
            final long curTime = SystemClock.uptimeMillis();
            final long UPDATE_INTERVAL = 1000;
            if (curTime - startTime >= UPDATE_INTERVAL) {
                // 501: directory scan progress
                final Message msg = handler.obtainMessage(501);
                msg.arg1 = progress;
                msg.arg2 = maxProgress;
                msg.sendToTarget();
            }
        }
    }

    private Drawable loadIcon(final File file, final String mimetype) {
        final Drawable result;
        if (mimetype != null && !mimetype.equals("*/*")) {
            // Lookup order: the apk's own icon, then the registry icon from this app's resources,
            // then a viewing activity's icon.
            result = getApkIcon(file, mimetype, context);
            if (result == null) {
                final int iconResource = mimeTypes.getIconResId(mimetype);
                // Only a positive resource id is looked up. A failed lookup falls through to the
                // activity icon.
                if (iconResource > 0) {
                    try {
                        final Resources resources =
                                context.getPackageManager().getResourcesForApplication(context.getPackageName());
                        final Drawable ret = resources.getDrawable(iconResource);
                        if (ret != null) {
                            return ret;
                        }
                    } catch (Resources.NotFoundException ignore) {
                    } catch (PackageManager.NameNotFoundException ignore) {
                    }
                }
                return getDefaultAppIcon(file, mimetype, context);
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns the icon for an apk package, or <code>null</code> if the given file is not an apk
     * or if the icon can not be loaded.
     *
     * @param file     file that is check to be an apk
     * @param mimeType mime type of the file
     * @param context  context used to access the package manager
     * @return  the generated icon for apk packages, or <code>null</code>
     */
    public static Drawable getApkIcon(final File file, final String mimeType, final Context context) {
        if (!"application/vnd.android.package-archive".equals(mimeType)) {
            // not an apk
            return null;
        }
        Drawable drawable = null;
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            final PackageInfo packageInfo =
                    packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                final ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo != null) {
                    // Pointing the source paths at the archive lets loadIcon read the icon from
                    // this file rather than from an installed package.
                    if (Build.VERSION.SDK_INT >= 8) {
                        appInfo.sourceDir = file.getPath();
                        appInfo.publicSourceDir = file.getPath();
                    }
                    try {
                        drawable = appInfo.loadIcon(packageManager);
                    } catch (IllegalArgumentException ex) {
                        // icon could not be loaded
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * For generic files this method returns the last matching activity icon from installed apps.
     *
     * @param mimeType mime type of the file
     * @param context  context used to access the package manager
     */
    public static Drawable getDefaultAppIcon(final File file, final String mimeType, final Context context) {
        Drawable drawable = null;
        final Uri data = FileUtils.toUri(file);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType.equals("*/*")) {
            intent.setData(data);
        } else {
            intent.setDataAndType(data, mimeType);
        }
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
            // as used when opening a file.
            final List<ResolveInfo> lri = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (lri != null && !lri.isEmpty()) {
                drawable = lri.get(lri.size() - 1).loadIcon(packageManager);
            }
        }
        return drawable;
    }

    /** Formatter.formatFileSize looked up by reflection; sizes fall back to plain KB when it is missing */
    static Method formatFileSizeMethod = null;

    /**
     * Runs once at class load. Any failure leaves the method null, which formatFileSize handles.
     */
    private static void initFormatMethod() {
        try {
            final Class<?> formatterClazz = Class.forName("android.text.format.Formatter");
            formatFileSizeMethod = formatterClazz.getMethod("formatFileSize", Context.class, long.class);
        } catch (Exception ex) {
        }
    }

    static {
        initFormatMethod();
    }
}

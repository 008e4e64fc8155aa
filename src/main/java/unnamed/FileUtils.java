/*
 * Static file helpers: name classification by extension, path string handling, size and date
 * formatting, file operations that notify MediaScanner after they succeed, and storage discovery
 * from /proc/mounts. A static initializer tries once to load the native 7-Zip binding. Its result,
 * kept in sevenZipAvailable, widens isArchiveFile from zip-like and .b1 names to the full archive
 * list. deleteFile and isExecutable fall back to NativeAccess when the Java call fails and
 * NativeAccess.isAvailable() allows it. FileCreator and FolderCreator use createFile, createFolder
 * and deleteFile.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import net.sf.sevenzipjbinding.SevenZip;

import org.openintents.util.NativeAccess;

public class FileUtils {

  private static final Pattern b1Pattern = Pattern.compile(".*\\.b1", Pattern.CASE_INSENSITIVE);

  private static final Pattern apkPattern = Pattern.compile(".*\\.apk", Pattern.CASE_INSENSITIVE);

  private static final Pattern rarPattern = Pattern.compile(".*\\.rar", Pattern.CASE_INSENSITIVE);

  /**
   * Names stored in a zip container; isZipFile uses this, and isArchiveFile also uses it when the
   * native binding is missing.
   */
  private static final Pattern zipLikePattern = Pattern.compile(".*\\.(zip|zipx|jar|apk|mtz|cbz)",
      Pattern.CASE_INSENSITIVE);

  /**
   * Used only when the native binding loaded; numbered forms such as .7z.001 or .zip.002 match any
   * three-digit volume, not just the first.
   */
  private static final Pattern archivePattern = Pattern.compile(
      ".*\\.(7z|7z\\.\\d{3}|a|ar|apk|arj|b1|bz2|cab|deb|gz|jar|iso|lha|lzh|lzma"
      + "|mtz|rar|rpm|tar|cbr|cbz|cbt|cb7|tar\\.\\d{3}|tbz|tbz2|tgz|tpz|taz|tlz|txz|xap|xar|xz|z|zip|zip\\.\\d{3}|zipx)",
      Pattern.CASE_INSENSITIVE);

  /**
   * Group 1 is the name without its volume suffix, so "data.zip.002" gives "data.zip"; only 7z,
   * tar and zip volumes are recognized.
   */
  private static final Pattern multiVolumePattern = Pattern.compile(
      "(.*\\.(7z|tar|zip))\\.\\d{3}", Pattern.CASE_INSENSITIVE);

  /**
   * Group 1 is the second whitespace-separated field of a /proc/mounts line, the mount point; "dev
   * /sdcard vfat rw 0 0" gives "/sdcard".
   */
  private static final Pattern mountLinePattern = Pattern.compile("\\S+\\s+(\\S*)\\s+.*");

  private static final Pattern leadingOrTrailingSlash = Pattern.compile("(^/)|(/$)");

  /**
   * Matches runs of empty, "." and ".." segments with their slashes, so "../a/./b" becomes "/a/b"
   * after replaceAll with "/".
   */
  private static final Pattern dotSegments = Pattern.compile("((/|^)\\.?\\.?)+(/|$)");

  /**
   * Matches a name left as "movie.part1" after stripping ".rar" from a split archive name, so a
   * second extension can be removed.
   */
  private static final Pattern partPattern = Pattern.compile(".*\\.part\\d+", Pattern.CASE_INSENSITIVE);

  private static final Pattern imagePattern = Pattern.compile(
    ".*\\.(png|gif|jpg|jpeg|bmp)", Pattern.CASE_INSENSITIVE);

  /**
   * Includes the dot, in lower case; a multi-volume suffix such as .001 is skipped
   */
  public static String getExtension(String filename) {
      // For "data.7z.001" the volume suffix is dropped first, giving "data.7z" and then ".7z".
      Matcher multiVolumeMatcher = multiVolumePattern.matcher(filename);
      if (multiVolumeMatcher.matches()) {
          filename = multiVolumeMatcher.group(1);
      }
      return getDotExtension(filename).toLowerCase();
  }

  /**
   * @param filename file name to get extension from. Can be <code>null</code>.
   * @return extension including dot (.), or an empty string if an extension does not exist
   *         or <code>null</code> if <code>filename</code> is <code>null</code>
   */
  public static String getDotExtension(String filename) {
      String extension;
      if (filename == null) {
          extension = null;
      } else {
          // Only the last dot counts, so "a.tar.gz" gives ".gz"; a name with a leading dot such as
          // ".hidden" is all extension.
          int dotPosition = filename.lastIndexOf(".");
          extension = dotPosition >= 0 ? filename.substring(dotPosition) : "";
      }
      return extension;
  }

  public static Uri toUri(File file) {
      return file != null ? Uri.fromFile(file) : null;
  }

  public static File toFile(Uri uri) {
      File result = null;
      if (uri != null) {
          // The URI path is used whatever the scheme; a URI without a path gives null.
          String filepath = uri.getPath();
          if (filepath != null) {
              result = new File(filepath);
          }
      }
      return result;
  }

  public static File getParentFolder(File file) {
    // Folders and null come back unchanged; for a file the name is cut from its absolute path and
    // one trailing slash removed, so "/sdcard/a.txt" gives "/sdcard".
    if (file != null && !file.isDirectory()) {
      String filename = file.getName();
      String filepath = file.getAbsolutePath();
      filepath = filepath.substring(0, filepath.length()-filename.length());
      if (filepath.endsWith("/")) {
        filepath = filepath.substring(0, filepath.length() - 1);
      }
      return new File(filepath);
    }
    return file;
  }

  public static File resolveFile(final String current_dir, final String clickedfile) {
    // A separator is added only when current_dir lacks one: "/sdcard" and "a" give "/sdcard/a",
    // while "/" and "a" give "/a".
    String slash =(current_dir.endsWith("/") ? "" : "/");
    return new File(current_dir + slash + clickedfile);
  }
  
  public static File resolveFile(final File current_dir, final String clickedfile) {
    return resolveFile (current_dir.getAbsolutePath(), clickedfile);
  }
 
  
  public static String formatSize(Context context, long length) {
      return Formatter.formatFileSize(context, length);
  }
  
  public static String formatDate(Context context, long dateInMilliseconds) {
      Date date = new Date(dateInMilliseconds);
      java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
      return dateFormat.format(date);
  }
  
  public static long calculateSize(List<File> files, TaskHost delegate) throws IOException {
      return calculateSize(files.toArray(new File[files.size()]), delegate);
  }
  
  public static long calculateSize(File[] files, TaskHost delegate) throws IOException {
      long result = 0;
      for (File file : files) {
          // checkCancelled runs before each entry at every depth, so cancellation is checked
          // throughout a long recursive walk. Folders recurse through listFilesOrThrow, so an
          // unreadable folder ends the sum with an IOException instead of counting as zero.
          delegate.checkCancelled();
          result += file.isFile() ? file.length() : calculateSize(listFilesOrThrow(file), delegate);
      }
      return result;
  }
  
  /**
   * @throws IOException if file does not exist or if cannot list directory's content.
   */
  public static File[] listFilesOrThrow(File file) throws IOException {
      File[] files = file.listFiles();
      // listFiles returns null both for non-folders and on I/O errors, so the message is chosen by
      // what the path turns out to be.
      if (files == null) {
          if (file.isDirectory()) {
              throw new IOException("Cannot list folder: " + file);
          } else if (file.isFile()) {
              throw new IOException("Cannot list file: " + file);
          } else if (file.exists()) {
              throw new IOException("Neither file nor folder: " + file);
          } else {
              throw new IOException("Object does not exist: " + file);
          }
      }
      return files;
  }
  
  public static boolean isZipFile(File file) {
    Matcher matcher = zipLikePattern.matcher(file.getName());
    return matcher.matches();
  }
  
  public static boolean isApkFile(File file) {
    Matcher matcher = apkPattern.matcher(file.getName());
    return matcher.matches();
  }
  
  public static boolean isB1File(File file) {
    Matcher matcher = b1Pattern.matcher(file.getName());
    return matcher.matches();
  }
  
  public static boolean isRarFile(File file) {
    Matcher matcher = rarPattern.matcher(file.getName());
    return matcher.matches();
  }
  
  private static boolean sevenZipAvailable;
  
  static {
    // Throwable is caught because a missing native library raises UnsatisfiedLinkError, an Error
    // rather than an Exception; on failure only zip-like and .b1 names count as archives.
    try {
        System.loadLibrary("sevenzipjbinding");
        SevenZip.initLoadedLibraries();
        sevenZipAvailable = true;
    } catch (Throwable e) {
        sevenZipAvailable = false;
        Log.e("FileUtils", "Cannot init sevenzipjbinding", e);
    }
  }
  
  public static boolean isArchiveFile(File file) {
    // Requires an existing regular file; the name test depends on whether the native binding
    // loaded.
    return file.isFile() && (sevenZipAvailable
        ? archivePattern.matcher(file.getName()).matches()
        : isZipFile(file) || isB1File(file));
  }
  
  /**
   * canExecute is looked up reflectively so this still runs where File.canExecute is absent; then
   * NativeAccess is used if NativeAccess.isAvailable() allows it, else false.
   */
  public static boolean isExecutable(File file) {
    boolean result;
    try {
        Method m = File.class.getMethod("canExecute");
        result = (Boolean) m.invoke(file);
    } catch (Exception e) {
        result = NativeAccess.isAvailable() && NativeAccess.access(file.getPath(), NativeAccess.X_OK);
    }
    return result;
  }
  
  public static boolean isWritable(File file) {
      boolean result = false;
      if (file.canWrite()) {
          result = true;
          try {
              Method m = File.class.getMethod("getTotalSpace");
              // With getTotalSpace present, a path reporting zero total space counts as not
              // writable even when canWrite is true.
              result = (Long) m.invoke(file) > 0;
          } catch (Exception e) {
              // getTotalSpace is not available: keep the canWrite result
          }
      }
      return result;
  }

  public static String stripExtension(String filename) {
      // Removes whatever getDotExtension returns, so "a.tar.gz" becomes "a.tar" and a name without
      // a dot is unchanged.
      return filename.substring(0, filename.length() - getDotExtension(filename).length());
  }
  
  public static String shortenName(String name) {
      final String fileName = FileUtils.getFileName(name);
      // Names up to 20 characters are returned whole. A name without a dot becomes its first 19
      // characters plus "...". Otherwise the prefix is cut so the extension fits:
      // "averyveryverylongname.txt" gives dotLocation min(21, 16) = 16 and the result
      // "averyveryverylon...txt". An extension of 20 or more characters is first cut to 18 plus
      // "...", and the prefix length then clamps to 0.
      if (fileName.length() > 20) {
          int dotLocation = fileName.lastIndexOf('.');
          if (dotLocation < 0) {
              name = fileName.substring(0, 19) + "...";
          } else {
              String extension = fileName.substring(dotLocation + 1);
              if (extension.length() >= 20) {
                  extension = extension.substring(0, 18) + "...";
              }
              dotLocation = Math.min(dotLocation, 19 - extension.length());
              name = fileName.substring(0, Math.max(dotLocation, 0)) + "..." + extension;
          }
      } else {
          name = fileName;
      }
      return name;
  }

  public static String getFileName(String path) {
      // Text after the last '/'; with no slash the whole string is returned, and with a trailing
      // slash the result is empty.
      return path.substring(path.lastIndexOf('/') + 1);
  }
  
  public static String getParentPath(String path) {
      // "/a/b" gives "/a", while "/a" and a string without a slash both give "".
      return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
  }
  
  /**
   * A missing file is not an error. If the Java delete fails, native remove is tried when
   * NativeAccess.isAvailable() allows it, and a native failure is rethrown with its cause.
   */
  public static void deleteFile(File file) throws IOException {
      if (file.exists() && !deleteAndNotify(file)) {
          if (NativeAccess.isAvailable()) {
              try {
                  NativeAccess.remove(file.getPath());
                  // After native removal the media scanner is notified, as deleteAndNotify does on
                  // the Java path.
                  MediaScanner.scanFile(file);
              } catch (IOException exception) {
                  throw (IOException) new IOException(getDeleteErrorMessage(file)).initCause(exception);
              }
          } else {
              throw new IOException(getDeleteErrorMessage(file));
          }
      }
  }

  private static String getDeleteErrorMessage(File file) {
      // Called after a failed delete, so the message names whatever kind of object is still there.
      return file.isDirectory() ? "Cannot delete folder: " + file
              : file.isFile() ? "Cannot delete file: " + file
              : "Cannot delete neither file nor folder: " + file;
  }
  
  public static String getCopyErrorMessage(File file) {
      return file.isDirectory() ? "Cannot copy folder: " + file
              : file.isFile() ? "Cannot copy file: " + file
              : "Cannot copy neither file nor folder: " + file;
  }

  public static void closeQuietly(Closeable closeable) {
      // Only an IOException from close is logged and swallowed; other exceptions still propagate.
      try {
          closeable.close();
      } catch (IOException e) {
          Log.w("FileUtils", "Cannot close stream", e);
      }
  }

  public static void deleteIfPossible(File file) {
      // Best effort: unlike deleteFile there is no native fallback, and a failure is only logged.
      if (file.exists()) {
          if (deleteAndNotify(file)) {
              MediaScanner.scanFile(file);
          } else {
              Log.w("FileUtils", "Cannot delete " + file);
          }
      }
  }

  public static void renameOrThrow(File source, File target) throws IOException {
      if (!renameFile(source, target)) {
          throw new IOException("Cannot rename " + source + " to " + target);
      }
  }

  /**
   * @param lastModified nullable date
   */
  public static void setModifiedDate(File file, Date lastModified) {
      if (lastModified != null) {
          setModifiedTime(file, lastModified.getTime());
      }
  }

  /**
   * @param lastModified nullable long
   */
  public static void setModifiedTime(File file, Long lastModified) {
      if (lastModified != null) {
          // The value is unboxed only after the null check.
          setModifiedTime(file, (long) lastModified);
      }
  }

  public static void setModifiedTime(File file, long lastModified) {
      // Negative times are logged and skipped because File.setLastModified throws
      // IllegalArgumentException for them; a failed set is also only logged.
      if (lastModified < 0) {
          Log.i("FileUtils", "Last modification time < 0");
      } else if (!file.setLastModified(lastModified)) {
          Log.i("FileUtils", "Cannot set last modification time");
      }
  }

  public static File[] toFiles(List<String> fileNames) {
      File[] files = new File[fileNames.size()];
      for (int i=0; i<files.length; i++) {
          files[i] = new File(fileNames.get(i));
      }
      return files;
  }

  public static List<File> toFileList(List<String> fileNames) {
      List<File> files = Lists.newArrayListWithCapacity(fileNames.size());
      for (String fileName : fileNames) {
          files.add(new File(fileName));
      }
      return files;
  }

  public static String getMountInfo(File parent) {
      String result;
      if (parent == null) {
          result = "parent folder is null";
      } else {
          try {
              // Picks the longest mount point that is a string prefix of the canonical path: with
              // "/" and "/storage/sdcard" mounted, "/storage/sdcard/Music" resolves to
              // "/storage/sdcard".
              String parentPath = canonicalPathOf(parent);
              String currentMountLine = null;
              int currentMountPointLen = 0;
              for (String mountLine : getMountPoints()) {
                  if (parentPath.startsWith(mountLine) && mountLine.length() > currentMountPointLen) {
                      currentMountLine = mountLine;
                      currentMountPointLen = mountLine.length();
                  }
              }
              // If no mount point matches, the text reads " mnt: null"; errors are turned into
              // message text rather than thrown, since the result is diagnostic.
              result = " mnt: " + currentMountLine;
          } catch (Exception e) {
              Log.e("FileUtils", "Cannot get mount line", e);
              result = e.getClass().getName() + ": " + e.getMessage();
          }
      }
      return result;
  }

  public static String canonicalPathOf(File file) {
      String result;
      try {
          // Falls back to the absolute path when canonicalization throws, so callers always get a
          // path string.
          result = file.getCanonicalPath();
      } catch (Exception e) {
          result = file.getAbsolutePath();
      }
      return result;
  }

  public static String getPermissions(File file) {
      // Returns a flag string such as "RW-"; a null argument gives the same note as getMountInfo.
      return file == null
          ? "parent folder is null"
          : (file.canRead() ? "R" : "-")
          + (file.canWrite() ? "W" : "-")
          + (FileUtils.isExecutable(file) ? "X" : "-");
  }

  public static void checkArchiveFile(File file) {
      // Precondition for archive work: an existing, non-empty regular file, or an
      // IllegalArgumentException naming the reason.
      if (!file.isFile()) {
          throw new IllegalArgumentException((file.exists() ? "Archive is not a file: " : "Archive not found: ") + file);
      } else if (file.length() == 0) {
          throw new IllegalArgumentException("File is empty");
      }
  }

  public static Set<String> getMountPoints() {
      try {
          // Any failure, including a missing /proc/mounts, is logged and yields an empty set;
          // finally closes the reader even when parsing throws.
          BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
          try {
              return parseMountPoints(reader);
          } finally {
              reader.close();
          }
      } catch (Exception e) {
          Log.e("FileUtils", "Cannot parse /proc/mounts", e);
          return Collections.emptySet();
      }
  }

  private static Set<String> parseMountPoints(BufferedReader reader) throws IOException {
      HashSet<String> result = Sets.newHashSet();
      while (true) {
          String mountLine = reader.readLine();
          if (mountLine == null) {
              return result;
          }
          Matcher matcher = mountLinePattern.matcher(mountLine);
          if (matcher.matches()) {
              // Mount points are canonicalized so they compare equal to the canonical paths used
              // in getMountInfo and getExtraStoragePlaces; the set drops duplicates, and lines
              // that do not match are logged and skipped.
              result.add(canonicalPathOf(new File(matcher.group(1))));
          } else {
              Log.e("FileUtils", "Cannot parse /proc/mounts: " + mountLine);
          }
      }
  }

  public static String getExternalStoragePath() {
      return canonicalPathOf(Environment.getExternalStorageDirectory());
  }

  public static File getJobResultFile(Context context, long jobId) {
      // getDir creates the private "result" folder if needed; job 42 maps to "job-42" inside it.
      return new File(context.getDir("result", Context.MODE_PRIVATE), "job-" + jobId);
  }

  public static String withTrailingSlash(String path) {
      // Null becomes "", leading slashes are removed and one slash is appended unless the result
      // is empty: "/a/b" gives "a/b/".
      path = Strings.nullToEmpty(path);
      while (path.startsWith("/")) {
          path = path.substring(1);
      }
      if (path.length() != 0) {
          path += "/";
      }
      return path;
  }

  public static String getFirstPathSegment(String path) {
      // "a/b/c" gives "a", a string without a slash is returned whole, and a leading slash gives
      // "".
      int slashPosition = path.indexOf('/');
      return slashPosition >= 0 ? path.substring(0, slashPosition) : path;
  }

  public static String sanitizeName(String path) {
      // Dot and empty segments collapse to single slashes, then one leading and one trailing slash
      // are removed; "../../" reduces to "" and so becomes "_", which keeps the name non-empty.
      path = dotSegments.matcher(path).replaceAll("/");
      path = leadingOrTrailingSlash.matcher(path).replaceAll("");
      if (path.length() == 0) {
          path = "_";
      }
      return path;
  }

  public static File getUniqueTargetFile(File folder, File archive) {
      // "movie.part1.rar" loses both ".rar" and ".part1", giving "movie"; the name is then cut to
      // 40 characters and trimmed.
      String fileName = FileUtils.stripExtension(archive.getName());
      if (partPattern.matcher(fileName).matches()) {
          fileName = FileUtils.stripExtension(fileName);
      }
      if (Strings.isNullOrEmpty(fileName)) {
          fileName = "_";
      }
      File file = new File(folder, truncate(fileName, 40));
      int i = 1;
      // Suffixes accumulate because each candidate builds on the last: "x" is tried, then "x-1",
      // then "x-1-2". Only regular files trigger renaming, so an existing folder of that name is
      // returned as is. After 999 attempts the last candidate is returned even if it exists.
      while (file.isFile() && i < 1000) {
          file = new File(file.getParent(), file.getName() + "-" + i);
          ++i;
      }
      return file;
  }

  public static String truncate(String string, int maxLength) {
      // Trimming also applies when no truncation happens, so the result can be shorter than
      // maxLength.
      if (string.length() > maxLength) {
          string = string.substring(0, maxLength);
      }
      return string.trim();
  }
  
  public static boolean createFile(File file) throws IOException {
      // createNewFile returns false when the path already exists; the scanner is notified only
      // after an actual creation.
      boolean result = file.createNewFile();
      if (result) {
          MediaScanner.scanFile(file);
      }
      return result;
  }
  
  public static boolean createFolder(File file) {
      boolean result = file.mkdir();
      if (result) {
          MediaScanner.scanFile(file);
      }
      return result;
  }
  
  public static boolean renameFile(File source, File target) {
      // On success both the old and the new path are passed to the scanner.
      boolean result = source.renameTo(target);
      if (result) {
          MediaScanner.scanFile(source);
          MediaScanner.scanFile(target);
      }
      return result;
  }
  
  public static boolean deleteAndNotify(File file) {
      boolean result = file.delete();
      if (result) {
          MediaScanner.scanFile(file);
      }
      return result;
  }
  
  public static List<String> getExtraStoragePlaces(String sdCardPath) {
      List<String> extraStoragePlaces = Lists.newArrayList();
      for (String mountPoint : getMountPoints()) {
          // The root and the primary card path are skipped, and a mount point is kept only if
          // isWritable accepts it.
          if (!mountPoint.equals("/") && !mountPoint.equals(sdCardPath)) {
              File file = new File(mountPoint);
              if (FileUtils.isWritable(file)) {
                  extraStoragePlaces.add(mountPoint);
              }
          }
      }
      String obbSuffix = "/Android/obb";
      for (Iterator<String> iterator = extraStoragePlaces.iterator(); iterator.hasNext(); ) {
          String extraStoragePlace = iterator.next();
          // An ".../Android/obb" mount is dropped when the card it sits under is the primary card
          // or is already listed, for example "/mnt/ext/Android/obb" when "/mnt/ext" is present.
          if (extraStoragePlace.endsWith(obbSuffix)) {
              String storageCard = extraStoragePlace.substring(0, extraStoragePlace.length() - obbSuffix.length());
              if (sdCardPath.equals(storageCard) || extraStoragePlaces.contains(storageCard)) {
                  iterator.remove();
              }
          }
      }
      // This path is removed by exact string match, independent of the checks above.
      extraStoragePlaces.remove("/storage/emulated/legacy");
      return extraStoragePlaces;
  }
  
  public static List<String> getStorageRoots() {
      List<String> roots = Lists.newArrayList();
      // The primary external storage always comes first, followed by the extra writable mount
      // points.
      final String storagePath = getExternalStoragePath();
      roots.add(storagePath);
      roots.addAll(getExtraStoragePlaces(storagePath));
      return roots;
  }

  public static String getDownloadFolder() {
      // getExternalStoragePublicDirectory exists from API level 8, so older releases build the
      // Download path by hand.
      return Build.VERSION.SDK_INT > 7 ?
          Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_DOWNLOADS).getPath() :
              Environment.getExternalStorageDirectory().getPath() + "/Download";
  }

  public static String getRootStatus() {
    // PATH entries are checked in order, and the first one that contains "su" decides the status
    // token returned.
    for (String folder : Splitter.on(':').split(Strings.nullToEmpty(System.getenv("PATH")))) {
      File file = new File(folder, "su");
      if (file.exists()) {
        return !file.isFile() ? "su_not_file"
            : !file.canExecute() ? "su_not_executable"
            : "has_root";
      }
    }
    return "has_no_root";
  }
}

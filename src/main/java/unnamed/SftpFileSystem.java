/*
 * Lists, transfers, deletes and edits files on an SFTP server through JSch. One Session and one
 * ChannelSftp are opened on demand by ensureConnected and reused across calls; listings and the
 * synchronized operations take turns on this object's lock. Each locked operation pairs
 * ensureConnected with releaseConnection in a finally block. That pair registers and removes
 * closeChannelTask on the calling ExecutionThread, so cancelling a job closes the channel under a
 * blocked call. SFTP and JSch failures become IOExceptions through toIOException, and transfers
 * and deletions report progress on a 0 to 98 scale through the thread.
 */
package unnamed;

import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.collect.Lists;
import com.google.common.collect.ImmutableMap;
import com.google.common.base.Strings;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.openintents.filemanager.network.NetworkFile;

public class SftpFileSystem extends NetworkSession {

    public static final String TAG = SftpFileSystem.class.getSimpleName();

    // SFTP status codes mapped to user-facing messages
    private static Map<Integer, String> ERROR_MESSAGES = ImmutableMap.<Integer, String>builder()
            .put(2, "Not enough permissions or file not found.")
            .put(3, "Not enough permissions.")
            .put(4, "Connection error occured.")
            .put(5, "Connection error occured.")
            .put(6, "Cannot connect to remote server.")
            .put(7, "Cannot connect to remote server.")
            .put(8, "Invalid operation.")
            .build();

    /**
     * Opened lazily by connect and set back to null by the disconnect methods; isConnected looks
     * only at the channel, not the session.
     */
    private Session session;
    private ChannelSftp channel;

    public SftpFileSystem(ExecutionThread thread, Context context, NetworkSettings settings) {
        super(thread, context, settings);
    }

    /**
     * An SftpException whose id is in ERROR_MESSAGES gets the prefixed message plus its code, e.g.
     * id 3 becomes errorPrefix + "Not enough permissions., with SFTP reply code: 3". Unmapped ids
     * such as 1 fall through to a plain wrapping IOException.
     */
    public IOException toIOException(Exception e) {
        if (e instanceof SftpException) {
            int id = ((SftpException) e).id;
            String resultMessage = ERROR_MESSAGES.get(id);
            if (!Strings.isNullOrEmpty(resultMessage)) {
                String detail = resultMessage + ", with SFTP reply code: " + id;
                return (IOException) new IOException(errorPrefix + detail).initCause(e);
            }
        }
        // A JSchException with the message "Auth fail" is wrapped without the prefix. Any other
        // JSchException gets errorPrefix, "Cannot connect to remote server." and its own message.
        // Every other exception is wrapped as is.
        return e instanceof JSchException ? e.getMessage().equals("Auth fail")
                ? new IOException(e)
                : new IOException(errorPrefix + "Cannot connect to remote server." + e.getMessage(), e)
                : new IOException(e);
    }

    // Listings of a dropped reload still run. The channel is not shared safely, so listings and the
    // job's channel calls take the session's lock in turn; the wait for a running job holds no lock.
    @Override
    public Cursor queryFiles(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IOException {
        // wait until the running job has finished
        while (jobRunning) {
            // Polls once a second until the job clears jobRunning; an interrupt restores the flag
            // and yields a null cursor instead of a listing.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        // The lock is taken only after the wait, so a running job holding it is never blocked by a
        // waiting listing.
        synchronized (this) {
            ensureConnected();
            try {
                return queryCursor(uri, projection);
            } finally {
                releaseConnection();
            }
        }
    }

    private Cursor queryCursor(Uri uri, String[] projection) throws IOException {
        // A missing network_path becomes the empty string, which withTrailingSlash turns into "/",
        // so the root is listed.
        String path = Strings.nullToEmpty(uri.getQueryParameter("network_path"));
        String parentPath = uri.getQueryParameter("parent_path");
        boolean isMultiSelect = Boolean.parseBoolean(uri.getQueryParameter("multi_select"));
        String sortBy = uri.getQueryParameter("sort_by");
        boolean isAscending = Boolean.parseBoolean(uri.getQueryParameter("sort_in_ascending_mode"));
        boolean isShowHiddenFiles = Boolean.parseBoolean(uri.getQueryParameter("show_hidden_files"));
        List<NetworkFile> networkFiles = Lists.newArrayList();
        List<String> links = Lists.newArrayList();
        try {
            final String prefix = withTrailingSlash(path);
            channel.ls(prefix, new ChannelSftp.LsEntrySelector() {
                @Override
                public int select(ChannelSftp.LsEntry entry) {
                    SftpATTRS attrs = entry.getAttrs();
                    // Skips "." and "..", and also skips names starting with "." unless hidden
                    // files are shown; && binds tighter than ||.
                    if (!isNotDotEntry(entry) || !isShowHiddenFiles && entry.getFilename().startsWith(".")) {
                        return CONTINUE;
                    }
                    // A link's listing attributes describe the link itself, so its name is kept
                    // and its target is stat'ed after the listing ends.
                    if (attrs.isLink()) {
                        links.add(entry.getFilename());
                    } else {
                        NetworkFile file = new NetworkFile(entry.getFilename(), prefix, !attrs.isDir());
                        // SFTP modification times are in seconds; NetworkFile takes milliseconds.
                        file.setDate(TimeUnit.SECONDS.toMillis(attrs.getMTime()));
                        file.setSize(attrs.getSize());
                        file.setPermissions(attrs.getPermissionsString());
                        networkFiles.add(file);
                    }
                    return CONTINUE;
                }
            });
            for (String link : links) {
                try {
                    SftpATTRS attrs = channel.stat(prefix + link);
                    NetworkFile file = new NetworkFile(link, prefix, !attrs.isDir());
                    file.setDate(TimeUnit.SECONDS.toMillis(attrs.getMTime()));
                    file.setSize(attrs.getSize());
                    file.setPermissions(attrs.getPermissionsString());
                    networkFiles.add(file);
                } catch (SftpException e) {
                    // ignore broken symbolic links
                }
            }
            // Sorting runs after the resolved links are appended, so links sort together with
            // ordinary entries.
            FileSorter.sort(networkFiles, sortBy, isAscending);
            return buildCursor(networkFiles, projection, isMultiSelect, path, parentPath, null);
        } catch (SftpException e) {
            // A listing failure still yields a cursor, holding whatever entries were collected
            // plus the converted exception, instead of throwing.
            return buildCursor(networkFiles, projection, isMultiSelect, path, parentPath, toIOException(e));
        }
    }

    private static boolean isNotDotEntry(ChannelSftp.LsEntry entry) {
        String name = entry.getFilename();
        return !name.equals(".") && !name.equals("..");
    }

    private static String withTrailingSlash(String parent) {
        // "/home" becomes "/home/", while "/home/" is returned unchanged.
        return !parent.endsWith("/") ? parent + "/" : parent;
    }

    /**
     * Nothing connects here; the session opens on the first operation through ensureConnected.
     */
    @Override
    public boolean connect() throws IOException {
        // connect on demand
        return true;
    }

    @Override
    public boolean login(String password) throws IOException {
        // Drops any open session first so that the given password is used for a new one.
        disconnectAll();
        connect(password);
        return true;
    }

    @Override
    public boolean logout() throws IOException {
        return true;
    }

    @Override
    public boolean disconnect() throws IOException {
        disconnectAll();
        return true;
    }

    /**
     * On an ExecutionThread, the cancel hook is registered before connecting, and the thread's
     * pending message serves as the password. Other threads connect with null, which falls back to
     * the stored password.
     */
    private void ensureConnected() throws IOException {
        Thread thread = Thread.currentThread();
        if (thread instanceof ExecutionThread) {
            ((ExecutionThread) thread).addCancelListener(closeChannelTask);
            if (!isConnected()) {
                connect(((ExecutionThread) thread).getPendingMessage());
            }
        } else if (!isConnected()) {
            connect(null);
        }
    }

    /**
     * Only unregisters the cancel hook; the session and channel stay open for the next call.
     */
    private void releaseConnection() {
        Thread thread = Thread.currentThread();
        if (thread instanceof ExecutionThread) {
            ((ExecutionThread) thread).removeCancelListener(closeChannelTask);
        }
    }

    // closes the channel when the running job is cancelled
    private final Runnable closeChannelTask = new Runnable() {
        @Override
        public void run() {
            // Only the channel is closed; the next ensureConnected sees isConnected false and
            // opens a new channel on the existing session.
            disconnectChannel();
        }
    };

    private void connect(String password) throws IOException {
        // Both null and empty passwords fall back to the password stored in the network settings.
        if (Strings.isNullOrEmpty(password)) {
            password = network.getPassword();
        }
        try {
            // A new session is built only when none exists or the old one dropped; the channel
            // check below runs either way, so a closed channel is reopened on a live session.
            if (session == null || !session.isConnected()) {
                JSch jsch = new JSch();
                File knownHosts = new File(context.getFilesDir(), "known_hosts");
                knownHosts.createNewFile(); // JSch stores a new key only in a file that exists
                jsch.setKnownHosts(knownHosts.getPath());
                try {
                    session = jsch.getSession(network.getUserName(), network.getServer(), network.getPort());
                } catch (JSchException e) {
                    // A failure to create the session object escapes unchecked rather than through
                    // toIOException.
                    throw new RuntimeException(e);
                }
                Properties prop = new Properties();
                // trust on first use: "no" stores an unknown server's key, "yes" refuses a key other than the stored one
                String host = network.getPort() == 22 ? network.getServer() : "[" + network.getServer() + "]:" + network.getPort();
                prop.put("StrictHostKeyChecking", jsch.getHostKeyRepository().getHostKey(host, null).length == 0 ? "no" : "yes");
                session.setConfig(prop);
                session.setPassword(password);
                session.connect();
            }
            if (channel == null || !channel.isConnected()) {
                channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect();
            }
        } catch (JSchException e) {
            throw toIOException(e);
        }
    }

    /**
     * The channel is closed before the session it belongs to.
     */
    private void disconnectAll() {
        disconnectChannel();
        disconnectSession();
    }

    private void disconnectSession() {
        if (session != null) {
            try {
                session.disconnect();
            } catch (Exception e) {
                // A close failure is only logged; the field is still cleared, so the next connect
                // starts fresh.
                Log.e(TAG, "Cannot close session", e);
            }
            session = null;
        }
    }

    private void disconnectChannel() {
        if (channel != null) {
            try {
                channel.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Cannot close channel", e);
            }
            channel = null;
        }
    }

    @Override
    public boolean isConnected() {
        // A session may still be open while this returns false, e.g. after closeChannelTask ran.
        return channel != null && channel.isConnected();
    }

    @Override
    public synchronized boolean rename(String path, String from, String to) throws IOException {
        ensureConnected();
        try {
            // The path is joined to the names without withTrailingSlash, so it must already end in
            // "/".
            channel.rename(path + from, path + to);
        } catch (SftpException e) {
            throw toIOException(e);
        } finally {
            releaseConnection();
        }
        return true;
    }

    @Override
    public synchronized boolean deleteJob(NetDeleteTask job, ExecutionThread thread) throws IOException {
        ensureConnected();
        try {
            // Uses lstat, so links are removed as links and their targets are left alone; the
            // whole job covers the range 0 to 1.
            deleteFiles(thread, resolveFiles(job.getTarget(), job.getSources(), false), 0., 1.);
        } catch (SftpException e) {
            throw toIOException(e);
        } finally {
            releaseConnection();
        }
        return true;
    }

    /**
     * Stops at the first name that cannot be stat'ed, because the SftpException propagates.
     * resolveLinks chooses stat (follow links) or lstat (the link itself).
     */
    private List<NetworkFile> resolveFiles(String parent, List<String> names, boolean resolveLinks) throws SftpException {
        List<NetworkFile> result = Lists.newArrayList();
        String path = withTrailingSlash(parent);
        for (String name : names) {
            SftpATTRS attrs = resolveLinks ? channel.stat(path + name) : channel.lstat(path + name);
            NetworkFile file = new NetworkFile(name, path, !attrs.isDir());
            file.setSize(attrs.getSize());
            result.add(file);
        }
        return result;
    }

    private void deleteFiles(ExecutionThread thread, List<NetworkFile> files, double progress, double range) throws IOException, SftpException {
        // Each entry gets an equal share of the range. With 4 entries and range 1, each gets 0.25;
        // a folder among them with 5 children passes each child 0.05. After two top-level entries
        // the thread sees 98 × 0.5 = 49.
        double subrange = range / files.size();
        for (NetworkFile file : files) {
            // Cancellation is checked before each entry, so a cancel stops between removals.
            thread.checkCancelled();
            String absolutePath = file.getPath() + file.getName();
            if (file.isFile()) {
                channel.rm(absolutePath);
            } else {
                // The folder is emptied recursively first, because SFTP rmdir removes only empty
                // directories.
                deleteFiles(thread, listDirectory(absolutePath, false), progress, subrange);
                channel.rmdir(absolutePath);
            }
            progress += subrange;
            thread.setProgress((int) (98 * progress));
        }
    }

    /**
     * With resolveLinks false, a link keeps its own attributes and is never a directory, so
     * deletion removes the link with rm. With true, links are stat'ed and broken ones are dropped.
     */
    private List<NetworkFile> listDirectory(String folder, final boolean resolveLinks) throws IOException {
        final List<NetworkFile> result = Lists.newArrayList();
        final List<String> links = Lists.newArrayList();
        final String prefix = withTrailingSlash(folder);
        try {
            final String parent = prefix;
            channel.ls(parent, new ChannelSftp.LsEntrySelector() {
                @Override
                public int select(ChannelSftp.LsEntry entry) {
                    if (isNotDotEntry(entry)) {
                        if (resolveLinks && entry.getAttrs().isLink()) {
                            links.add(entry.getFilename());
                        } else {
                            NetworkFile child = new NetworkFile(entry.getFilename(), parent, !entry.getAttrs().isDir());
                            child.setSize(entry.getAttrs().getSize());
                            result.add(child);
                        }
                    }
                    return CONTINUE;
                }
            });
            for (String link : links) {
                try {
                    SftpATTRS attrs = channel.stat(parent + link);
                    NetworkFile child = new NetworkFile(link, parent, !attrs.isDir());
                    child.setSize(attrs.getSize());
                    result.add(child);
                } catch (SftpException e) {
                    // ignore broken symbolic links
                }
            }
        } catch (SftpException e) {
            throw toIOException(e);
        }
        return result;
    }

    @Override
    public synchronized boolean transferJob(NetCopyTask job, final ExecutionThread thread) throws IOException {
        ensureConnected();
        try {
            // A target id of 0 selects download; any other value uploads local files into the
            // remote target folder.
            if (job.getTargetId() == 0) { // download
                List<NetworkFile> files = resolveFiles(job.getSourcePath(), job.getSources(), true);
                // The remote tree is walked once for its total size before any bytes move, so
                // progress can be given as a fraction of it.
                downloadFiles(thread, files, new File(job.getTarget()), 0, computeTotalSize(files));
            } else { // upload
                List<File> files = Lists.newArrayList();
                for (String name : job.getSources()) {
                    files.add(new File(job.getSourcePath(), name));
                }
                uploadFiles(thread, files, job.getTarget(), 0, FileUtils.calculateSize(files, thread));
            }
        } catch (SftpException e) {
            throw toIOException(e);
        } finally {
            releaseConnection();
        }
        return false;
    }

    /**
     * progress counts bytes done across the whole job and is returned, so a recursive call
     * continues from where its parent left off. For example, with a total of 1000, a finished
     * 250-byte file reports 98 × 250 / 1000 = 24.
     */
    private long uploadFiles(ExecutionThread thread, List<File> sourceFiles, String targetFolder, long progress, final long totalSize) throws IOException, SftpException {
        for (File sourceFile : sourceFiles) {
            final String targetFile = withTrailingSlash(targetFolder) + sourceFile.getName();
            if (sourceFile.isDirectory()) {
                channel.mkdir(targetFile);
                progress = uploadFiles(thread, Arrays.asList(FileUtils.listFilesOrThrow(sourceFile)), targetFile, progress, totalSize);
            } else {
                uploadFile(thread, sourceFile, targetFile, progress, totalSize);
                progress += sourceFile.length();
            }
            if (totalSize > 0) {
                // Multiplying before dividing in long arithmetic keeps small fractions from
                // truncating to 0.
                thread.setProgress((int) (98 * progress / totalSize));
            }
        }
        return progress;
    }

    protected void uploadFile(final ExecutionThread thread, File sourceFile, String targetFile, final long start, final long totalSize) throws IOException, SftpException {
        // The monitor starts from the job-wide offset, so per-chunk updates stay global: start 250
        // plus 100 bytes of a 1000 total reports 35.
        channel.put(sourceFile.getPath(), targetFile, new SftpProgressMonitor() {
            private long transferred = start;

            @Override
            public void init(int op, String src, String dest, long max) {
            }

            @Override
            public boolean count(long count) {
                transferred += count;
                if (totalSize != 0) {
                    thread.setProgress((int) (transferred * 98 / totalSize));
                }
                return true;
            }

            @Override
            public void end() {
            }
        });
    }

    private long computeTotalSize(List<NetworkFile> files) throws IOException {
        long result = 0;
        for (NetworkFile file : files) {
            // Folders are listed with links resolved, so a linked file counts with its target's
            // size.
            result += file.isFile() ? file.getSize() : computeTotalSize(listDirectory(withTrailingSlash(file.getPath()) + file.getName(), true));
        }
        return result;
    }

    private long downloadFiles(ExecutionThread thread, List<NetworkFile> sourceFiles, File targetFolder, long progress, final long totalSize) throws IOException, SftpException {
        for (NetworkFile sourceFile : sourceFiles) {
            File targetFile = new File(targetFolder, sourceFile.getName());
            if (sourceFile.isFile()) {
                downloadFile(thread, sourceFile, targetFile, progress, totalSize);
                progress += sourceFile.getSize();
            } else {
                // Children are written into whatever folder FolderCreator.createUniqueFolder
                // returns for the wanted name.
                targetFile = FolderCreator.createUniqueFolder(targetFile, FileManagerNameResolver.INSTANCE);
                List<NetworkFile> children = listDirectory(withTrailingSlash(sourceFile.getPath()) + sourceFile.getName(), true);
                progress = downloadFiles(thread, children, targetFile, progress, totalSize);
            }
            if (totalSize > 0) {
                thread.setProgress((int) (98 * progress / totalSize));
            }
        }
        return progress;
    }

    private void downloadFile(final ExecutionThread thread, NetworkFile sourceFile, File targetFile, final long start, final long totalSize) throws IOException, SftpException {
        // Bytes go to the writer's part file; commit runs only if the download and stream close
        // succeed, and close runs in every case.
        PartialFileWriter outputFile = new PartialFileWriter(targetFile, FileManagerNameResolver.INSTANCE);
        try {
            OutputStream stream = new FileOutputStream(outputFile.getPartFile());
            try {
                channel.get(withTrailingSlash(sourceFile.getPath()) + sourceFile.getName(), stream, new SftpProgressMonitor() {
                    private long transferred = start;

                    @Override
                    public void init(int op, String src, String dest, long max) {
                    }

                    @Override
                    public boolean count(long count) {
                        transferred += count;
                        if (totalSize != 0) {
                            thread.setProgress((int) (transferred * 98 / totalSize));
                        }
                        return true;
                    }

                    @Override
                    public void end() {
                    }
                });
            } finally {
                // The stream is closed before commit so that every byte is written out first.
                stream.close();
            }
            outputFile.commit();
        } finally {
            outputFile.close();
        }
    }

    /**
     * Does not call ensureConnected, so the channel must already be open; the lock is held only
     * while the stream is opened.
     */
    public synchronized InputStream openInputStream(String path, String name) throws IOException {
        try {
            InputStream is = channel.get(withTrailingSlash(path) + name);
            return is;
        } catch (SftpException e) {
            throw toIOException(e);
        }
    }

    @Override
    public InputStream openInputStream(long start, Long end, final String path, final String name) throws IOException {
        // Slices a full stream of the file: start 100 and end 200 give the 100 bytes at offsets
        // 100 to 199, while a null end reads to the end.
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                InputStream inputStream = openInputStream(path, name);
                return inputStream;
            }
        }.slice(start, end == null ? Long.MAX_VALUE : end - start).openStream();
    }

    @Override
    public synchronized long getFileSize(String path, String name) throws IOException {
        try {
            // Lists the parent folder and matches by display name; 0 comes back when no entry
            // matches, and any failure is wrapped by toIOException.
            List<NetworkFile> files = listDirectory(path, false);
            for (NetworkFile file : files) {
                if (file.getDisplayName().equals(name)) {
                    return file.getSize();
                }
            }
        } catch (Exception e) {
            throw toIOException(e);
        }
        return 0;
    }

    @Override
    public String resolveSymlink(String path) throws IOException {
        return null;
    }


    @Override
    public String getServerKey(String param) throws IOException {
        return null;
    }

    @Override
    public String getAuthToken(String token) throws IOException {
        return null;
    }

    @Override
    public synchronized String createDir(String currentDir, String newDir) throws IOException {
        ensureConnected();
        try {
            channel.mkdir(withTrailingSlash(currentDir) + newDir);
        } catch (SftpException e) {
            throw toIOException(e);
        } finally {
            releaseConnection();
        }
        // The new folder's name is returned as given.
        return newDir;
    }

    @Override
    public synchronized boolean isFile(String currentDir, String file) throws IOException {
        ensureConnected();
        try {
            // stat follows links, so a link to a folder counts as not a file.
            return !channel.stat(withTrailingSlash(currentDir) + file).isDir();
        } catch (SftpException e) {
            throw toIOException(e);
        } finally {
            releaseConnection();
        }
    }

    @Override
    public synchronized boolean exists(String currentDir, String file) throws IOException {
        ensureConnected();
        try {
            channel.stat(withTrailingSlash(currentDir) + file);
        } catch (SftpException e) {
            // Only "no such file" means absent; any other error, including missing permissions, is
            // thrown.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return false;
            }
            throw toIOException(e);
        } finally {
            releaseConnection();
        }
        return true;
    }

    @Override
    public boolean supportsResume() {
        return false;
    }
}

/*
 * Runs a WebDAV network session through Sardine over plain HTTP. login builds the client and
 * probes the server root, and each remote operation turns a folder path plus a name into an
 * encoded URL through url(). Listing, deletion, download and upload walk folders recursively:
 * deletion removes a folder's contents before the folder itself, and copies pass a running byte
 * count through each call to report percent progress. The sardine field is the only session state;
 * it is null before login and after disconnect, and the job and query methods call connect and
 * login again whenever it is null. Failed WebDAV calls are rewrapped by toIOException, so callers
 * see one message form.
 */
package unnamed;

import com.google.common.io.ByteStreams;
import com.google.common.io.ByteProcessor;
import com.google.common.collect.Lists;
import com.google.common.base.Strings;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.impl.SardineException;
import com.github.sardine.impl.SardineImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.openintents.filemanager.network.NetworkFile;

/** WebDAV session (type 3) over http://server:port, the server's paths as they are. */
public class NetworkFileSystem extends NetworkSession {

    /**
     * Client for every WebDAV call; isConnected reports whether it is set, so it doubles as the
     * session's connected flag.
     */
    private Sardine sardine;

    public NetworkFileSystem(ExecutionThread executionThread, Context context, NetworkSettings networkSettings) {
        super(executionThread, context, networkSettings);
    }

    /**
     * Opens nothing, because the client is built in login; this only lets callers keep the usual
     * connect-then-login order.
     */
    @Override
    public boolean connect() throws IOException {
        return true;
    }

    @Override
    public boolean login(String password) throws IOException {
        // Only plain http: the platform's own org.apache.http.conn.ssl classes stand before
        // HttpClient's, so its default (TLS) socket factories cannot load here.
        HttpClientBuilder builder = HttpClientBuilder.create().setConnectionManager(new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
        // Anonymous networks get a client with no credentials, so the password argument is ignored
        // for them.
        if (network.isAnonymous()) {
            sardine = new SardineImpl(builder);
        } else {
            sardine = new SardineImpl(builder, network.getUserName(), password);
        }
        // The root's properties: a wrong password or a server that speaks no WebDAV fails here.
        try {
            // Depth 0 asks only for the root's own properties, not its children, which keeps the
            // probe to a single small request.
            sardine.list(url("/", ""), 0);
        } catch (IOException e) {
            throw toIOException(e);
        }
        return true;
    }

    /** A failed WebDAV call as the session error: the text of its HTTP status, or no connection. */
    private static IOException toIOException(IOException e) {
        // A reply with an HTTP status keeps that code in the message. For example, 401 gives the
        // prefix, the text statusMessage returns for 401, and ", with reply code: 401". Any other
        // IOException is reported as a lost connection.
        if (e instanceof SardineException) {
            int code = ((SardineException) e).getStatusCode();
            return new IOException(errorPrefix + RestCloudSession.statusMessage(code) + ", with reply code: " + code, e);
        }
        return new IOException(errorPrefix + "Cannot connect to remote server.", e);
    }

    @Override
    public boolean logout() throws IOException {
        return true;
    }

    @Override
    public boolean disconnect() throws IOException {
        // Shuts down the client's connections and clears the field, so a second call does nothing
        // and isConnected turns false.
        if (sardine != null) {
            sardine.shutdown();
            sardine = null;
        }
        return true;
    }

    @Override
    public boolean isConnected() throws IOException {
        return sardine != null;
    }

    /**
     * Lists the folder at the client's default depth and turns each child resource into a
     * NetworkFile placed under remoteParentPath.
     */
    public List<NetworkFile> listFiles(String remoteParentPath, String filter) throws IOException {
        List<NetworkFile> remoteFiles = Lists.newArrayList();
        String parent = url(remoteParentPath, "");
        List<DavResource> resources;
        try {
            resources = sardine.list(parent);
        } catch (IOException e) {
            throw toIOException(e);
        }
        for (DavResource resource : resources) {
            // The listing holds the folder itself too.
            if (!url(resource.getPath(), "").equals(parent)) {
                NetworkFile file = new NetworkFile(resource.getName(), remoteParentPath, !resource.isDirectory());
                // Folders are given size 0, so getTotalSize counts only file bytes.
                file.setSize(resource.isDirectory() ? 0 : resource.getContentLength());
                // Servers may omit the modified date; the file then keeps whatever date
                // NetworkFile starts with.
                if (resource.getModified() != null) {
                    file.setDate(resource.getModified().getTime());
                }
                remoteFiles.add(file);
            }
        }
        return remoteFiles;
    }

    /** Encoded URL of the name in the folder, e.g. ("/a b", "c") gives http://server:port/a%20b/c. */
    private String url(String dir, String name) {
        // A null or empty folder becomes "/", the server root.
        String path = Strings.nullToEmpty(dir);
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        // The second argument to Uri.encode keeps slashes as separators while spaces and other
        // reserved characters are percent-encoded.
        return "http://" + network.getServer() + ":" + network.getPort() + Uri.encode(path + name, "/");
    }

    /**
     * Adds up file sizes, listing each subfolder again and recursing into it. For example, file a
     * (10 bytes) plus folder d holding b (5 bytes) gives 10 + 5 = 15.
     */
    protected long getTotalSize(String path, List<NetworkFile> files) throws IOException {
        long result = 0;

        for (NetworkFile f : files) {
            result = result + (f.isFile() ? f.getSize()
                    : getTotalSize(path + f.getName() + File.separator,
                    listFiles(path + f.getName() + File.separator, null)));
        }

        return result;
    }

    @Override
    public boolean rename(String path, String oldName, String newName) throws IOException {
        try {
            sardine.move(url(path, oldName), url(path, newName), false);
        } catch (IOException e) {
            throw toIOException(e);
        }
        return true;
    }

    @Override
    public boolean deleteJob(NetDeleteTask job, ExecutionThread executionThread) throws IOException {
        List<NetworkFile> files;

        try {
            files = listFiles(job.getTarget(), null);
            List<NetworkFile> filtered = Lists.newArrayList();
            for (NetworkFile nwf : files) {
                if (job.getSources().contains(nwf.getName())) {
                    filtered.add(nwf);
                }
            }
            // The whole job gets the progress range 0.0 to 1.0, which walkFiles divides among the
            // chosen entries.
            walkFiles(executionThread, job.getTarget(), filtered, 0.0, 1.0);
        } catch (IOException e) {
            throw e;
        }

        return true;
    }

    /**
     * Deletes the given entries depth first. Each entry gets an equal share of rangeProgress, and
     * a folder's children split that folder's share starting at the current progress. With 4
     * entries and range 1.0 each gets 0.25; a folder second in line passes start 0.25 and range
     * 0.25 to its children.
     */
    protected boolean walkFiles(ExecutionThread executionThread, String parentDir, List<NetworkFile> files, double startProgress, double rangeProgress) throws IOException {
        String temp;
        List<NetworkFile> list;
        double fileRange = rangeProgress / files.size();
        double progress = startProgress;

        if (Strings.isNullOrEmpty(parentDir)) {
            parentDir = "";
        }

        // Ensures the folder path ends in a separator before names are appended.
        if (parentDir.length() > 0 && parentDir.lastIndexOf(File.separator) != parentDir.length() - 1) {
            parentDir = parentDir + '/';
        }

        for (NetworkFile f : files) {
            // Checked before each entry, so a cancelled job stops between deletions, not during
            // one.
            executionThread.checkCancelled();

            // A disconnected session connects and logs in again before the next entry.
            if (!isConnected()) {
                connect();
                login(network.getPassword());
            }

            // Skips entries named "." and "..", which would otherwise point at this folder or its
            // parent.
            if (f.getName().equals(".") || f.getName().equals("..")) {
                continue;
            }

            if (f.isFile()) {
                progress += fileRange;
            } else {
                temp = parentDir + f.getName() + File.separator;
                // Recursion only runs for a non-empty listing, so fileRange is never computed from
                // an empty list there.
                list = listFiles(parentDir + f.getName() + File.separator, null);

                if (list != null && list.size() > 0) {
                    walkFiles(executionThread, temp, list, progress, fileRange);
                }
                progress += fileRange;
            }
            try {
                // Runs after the folder's children are removed, so each folder is empty by the
                // time it is deleted.
                sardine.delete(url(parentDir, f.getName()));
            } catch (IOException e) {
                throw toIOException(e);
            }
            // Progress is a fraction of 1.0, scaled here to a whole percent.
            executionThread.setProgress((int) (progress * 100d));
        }

        return true;
    }

    @Override
    public boolean transferJob(NetCopyTask job, ExecutionThread executionThread) throws IOException {
        List<NetworkFile> files;
        long totalSize = 0;

        try {
            // Id 0 marks the local side. With a local target the source is listed here and
            // written to local files; with a local source the files are sent to this session.
            if (job.getTargetId() == 0) {
                files = listFiles(job.getSourcePath(), null);
                List<NetworkFile> filtered = Lists.newArrayList();
                for (NetworkFile nwf : files) {
                    if (job.getSources().contains(nwf.getName())) {
                        filtered.add(nwf);
                    }
                }
                totalSize = getTotalSize(job.getSourcePath(), filtered);

                copyEntries(executionThread, job.getSourcePath(), job.getTarget(), filtered, 0L, totalSize);
            } else if (job.getSourceId() == 0) {
                // Uploading builds local File objects for the chosen names and sizes them with
                // FileUtils before sending.
                File[] sourceFiles = new File[job.getSources().size()];
                for (int i = 0; i < job.getSources().size(); i++) {
                    sourceFiles[i] = new File(job.getSourcePath(), job.getSources().get(i));
                }
                totalSize = FileUtils.calculateSize(sourceFiles, executionThread);

                uploadEntries(executionThread, job.getSourcePath(), job.getTarget(), job.getSources(), 0L, totalSize);
            } else if (job.getSourceId() == job.getTargetId()) {
            }
        } catch (IOException e) {
            throw e;
        }

        return true;
    }

    /**
     * Downloads the entries into local folders and returns the updated running byte count, which
     * recursive calls pass along to keep one total for the whole job.
     */
    protected long copyEntries(ExecutionThread executionThread, String fromPath, String toPath, List<NetworkFile> files, long bytesSoFar, long totalSize) throws IOException {
        for (NetworkFile sourceFile : files) {
            File destinationFile = new File(toPath, sourceFile.getName());

            if (sourceFile.isFile()) {
                bytesSoFar = copyFile(executionThread, fromPath, toPath, sourceFile.getName(), bytesSoFar, totalSize);
            } else {
                String fromPath2 = fromPath + sourceFile.getName() + File.separator;
                // Nested entries go to the path of the folder returned by
                // FolderCreator.createUniqueFolder, not to destinationFile's path.
                String toPath2 = FolderCreator.createUniqueFolder(
                        destinationFile, FileManagerNameResolver.INSTANCE).getPath();

                List<NetworkFile> nestedFiles = listFiles(fromPath2, null);

                if (nestedFiles != null && nestedFiles.size() > 0) {
                    bytesSoFar = copyEntries(executionThread, fromPath2, toPath2, nestedFiles, bytesSoFar, totalSize);
                }
            }

            if (totalSize > 0L) {
                // Percent of all bytes so far, for example 30 of 120 bytes gives 25.
                executionThread.setProgress((int) ((bytesSoFar * 100) / totalSize));
            }
        }

        return bytesSoFar;
    }

    /**
     * Downloads one file into the writer's part file and commits it only after the whole body has
     * been read and both streams are closed.
     */
    protected long copyFile(final ExecutionThread executionThread, String fromPath, String toPath, String name, final long totalSoFar, final long totalSize) throws IOException {

        if (!isConnected()) {
            connect();
            login(network.getPassword());
        }

        File destinationFile = new File(toPath, name);
        final PartialFileWriter writer = new PartialFileWriter(destinationFile,
                FileManagerNameResolver.INSTANCE);
        try {
            final OutputStream stream = new FileOutputStream(writer.getPartFile());
            final InputStream input;
            try {
                input = sardine.get(url(fromPath, name));
            } catch (IOException e) {
                // Closes the part file's stream before rethrowing, because the finally below that
                // closes it has not been entered yet.
                stream.close();
                throw toIOException(e);
            }
            Long bytesCopied;

            try {
                // readBytes hands each chunk to processBytes and then returns getResult once the
                // input ends.
                bytesCopied = ByteStreams.readBytes(input, new ByteProcessor<Long>() {
                    // Starts from the job's running total, not zero, so the result is the new
                    // running total. For example, 100 bytes before a 50-byte file gives 150.
                    private long bytesCopied = totalSoFar;

                    @Override
                    public Long getResult() {
                        return getBytesCopied();
                    }

                    @Override
                    public boolean processBytes(byte[] buffer, int offset, int len) throws IOException {
                        stream.write(buffer, offset, len);
                        bytesCopied += len;

                        if (totalSize != 0) {
                            executionThread.setProgress((int) (((bytesCopied * 100)) / totalSize));
                        }
                        return true;
                    }

                    public Long getBytesCopied() {
                        return bytesCopied;
                    }
                });
            } catch (IOException ex) {
                // A read or write failure is reported with the copy error message for the
                // destination file, keeping the original exception as its cause.
                throw (IOException) new IOException(FileUtils.getCopyErrorMessage(
                        new File(toPath, name))).initCause(ex);
            } finally {
                if (input != null) {
                    input.close();
                }
                stream.close();
            }

            // Reached only when no exception was thrown, so a failed download never commits its
            // part file; the outer finally still closes the writer either way.
            writer.commit();

            return bytesCopied;
        } finally {
            writer.close();
        }
    }

    @Override
    public InputStream openInputStream(long offset, Long end, String remotePath, String filename) throws IOException {
        // end is exclusive, the header's last byte inclusive.
        try {
            // With offset 0 and end 100, the header asks for "bytes=0-99", exactly 100 bytes.
            return sardine.get(url(remotePath, filename), Collections.singletonMap("Range", "bytes=" + offset + "-" + (end - 1)));
        } catch (IOException e) {
            throw toIOException(e);
        }
    }

    @Override
    public long getFileSize(String remotePath, String fileName) throws IOException {
        try {
            // A depth 0 listing of a file returns that resource as its first entry, and its
            // content length is the size.
            return sardine.list(url(remotePath, fileName), 0).get(0).getContentLength();
        } catch (IOException e) {
            throw toIOException(e);
        }
    }

    /**
     * Uploads local entries, creating each remote folder before sending its contents, and returns
     * the running byte count just as copyEntries does.
     */
    protected long uploadEntries(ExecutionThread executionThread, String fromPath, String toPath, List<String> files, long bytesSoFar, long totalSize) throws IOException {

        for (String sourceFile : files) {
            if (new File(fromPath, sourceFile).isFile()) {
                bytesSoFar = uploadFile(executionThread, fromPath, toPath, sourceFile, bytesSoFar, totalSize);
            } else {
                String fromPath2 = fromPath + sourceFile + File.separator;
                String toPath2 = toPath + sourceFile + File.separator;
                List<String> nestedFiles = Lists.newArrayList();
                // Child names come from the local folder, so the remote side is filled to mirror
                // it.
                File[] _files = FileUtils.listFilesOrThrow(new File(fromPath, sourceFile));
                for (File f : _files) {
                    nestedFiles.add(f.getName());
                }
                createDir(toPath, sourceFile);

                if (nestedFiles != null && nestedFiles.size() > 0) {
                    bytesSoFar = uploadEntries(executionThread, fromPath2, toPath2, nestedFiles, bytesSoFar, totalSize);
                }
            }

            if (totalSize > 0L) {
                executionThread.setProgress((int) ((bytesSoFar * 100) / totalSize));
            }
        }

        return bytesSoFar;
    }

    protected long uploadFile(ExecutionThread executionThread, String fromPath, String toPath, String name, long totalSoFar, long totalSize) throws IOException {
        if (!isConnected()) {
            connect();
            login(network.getPassword());
        }

        if (Strings.isNullOrEmpty(toPath)) {
            toPath = "";
        }

        // As in walkFiles, adds a separator when the target folder does not end with one.
        if (toPath.length() > 0 && toPath.lastIndexOf(File.separator) != toPath.length() - 1) {
            toPath = toPath + '/';
        }

        File sourceFile = new File(fromPath, name);

        String path = toPath + name;
        InputStream stream = null;
        Long result = null;
        try {
            stream = new FileInputStream(sourceFile);
            try {
                // Sends no content type, asks for an Expect: 100-continue handshake, and gives the
                // file's length up front.
                sardine.put(url(toPath, name), stream, null, true, sourceFile.length());
            } catch (IOException e) {
                throw toIOException(e);
            }
            // The count advances only after the PUT succeeds, by the whole file length, since the
            // stream is not metered chunk by chunk.
            result = totalSoFar + sourceFile.length();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return result;
    }

    @Override
    public boolean supportsResume() {
        // Reports resume support; openInputStream serves it by requesting byte ranges.
        return true;
    }

    @Override
    public String createDir(String path, String dir) throws IOException {
        try {
            // Creates the collection at path/dir and returns the name exactly as given.
            sardine.createDirectory(url(path, dir));
        } catch (IOException e) {
            throw toIOException(e);
        }
        return dir;
    }

    @Override
    public Cursor queryFiles(Uri path, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IOException {
        // wait until the running job has finished
        while (jobRunning) {
            try {
                // Polls once a second. An interrupt returns null instead of a cursor.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return null;
            }
        }
        // The folder, parent, selection mode, hidden-file and sort settings all come from the
        // query parameters of the given Uri.
        String currentDir = Strings.nullToEmpty(path.getQueryParameter("network_path"));
        String parentPath = path.getQueryParameter("parent_path");
        boolean multiSelect = Boolean.parseBoolean(path.getQueryParameter("multi_select"));
        boolean showHidden = Boolean.parseBoolean(path.getQueryParameter("show_hidden_files"));
        List<NetworkFile> files = Lists.newArrayList();
        try {
            if (!isConnected()) {
                connect();
                login(network.getPassword());
            }
            for (NetworkFile f : listFiles(currentDir, null)) {
                // Names beginning with "." count as hidden and are dropped unless
                // show_hidden_files is "true".
                if (showHidden || !f.getName().startsWith(".")) {
                    files.add(f);
                }
            }
            FileSorter.sort(files, path.getQueryParameter("sort_by"), Boolean.parseBoolean(path.getQueryParameter("sort_in_ascending_mode")));
            return buildCursor(files, projection, multiSelect, currentDir, parentPath, null);
        } catch (IOException e) {
            // On failure a cursor is still built, with the exception passed in, instead of
            // throwing to the caller.
            return buildCursor(files, projection, multiSelect, currentDir, parentPath, e);
        }
    }

    @Override
    public boolean isFile(String currentDir, String file) throws IOException {
        try {
            // Like getFileSize, reads the first entry of a depth 0 listing, which is the resource
            // itself.
            return !sardine.list(url(currentDir, file), 0).get(0).isDirectory();
        } catch (IOException e) {
            throw toIOException(e);
        }
    }

    @Override
    public boolean exists(String currentDir, String file) throws IOException {
        try {
            return sardine.exists(url(currentDir, file));
        } catch (IOException e) {
            throw toIOException(e);
        }
    }

    /**
     * Returns null; this session resolves no links.
     */
    @Override
    public String resolveSymlink(String path) throws IOException {
        return null;
    }

    @Override
    public String getAuthToken(String token) throws IOException {
        return null;
    }

    @Override
    public String getServerKey(String param) throws IOException {
        return null;
    }


}

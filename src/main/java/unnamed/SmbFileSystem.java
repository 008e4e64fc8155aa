package unnamed;

import jcifs.smb.SmbSession;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.UniAddress;
import jcifs.Config;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.ByteProcessor;
import com.google.common.collect.Lists;
import com.google.common.base.Strings;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.openintents.filemanager.network.NetworkFile;

public class SmbFileSystem extends NetworkSession {
    /**
     * Server address resolved by connect(). Every URL is built from its getHostAddress(), so
     * connect() must run before any file operation. It stays null until connect() succeeds, and
     * isConnected() reports false while it is null.
     */
    private UniAddress session;
    /**
     * Credentials chosen by login() and handed to every SmbFile, so login() must follow connect()
     * and come before file operations.
     */
    private NtlmPasswordAuthentication auth;

    public SmbFileSystem(ExecutionThread executionThread, Context context, NetworkSettings networkSettings) {
        super(executionThread, context, networkSettings);
    }

    static {
        // Runs once when the class loads and sets jcifs-wide configuration, so it affects every
        // jcifs use in the process, not just this instance. Names resolve by broadcast only,
        // replies are awaited up to 10000 ms, and NetBIOS queries retry after 200 ms.
        Config.setProperty("jcifs.resolveOrder", "BCAST");
        Config.setProperty("jcifs.smb.client.responseTimeout", "10000");
        Config.setProperty("jcifs.netbios.retryTimeout", "200");
    }


    /**
     * Turns an SmbException's message into one short sentence for the user. The phrase checks run
     * in order and the first contained phrase wins, so a message holding phrases from two groups
     * gets the earlier group's text.
     */
    public IOException mapException(IOException e) {
        // Already-mapped exceptions carry errorPrefix, so this check keeps a second pass through
        // nested calls such as computeSize into listFiles from wrapping the message twice.
        // Exceptions that are not SmbException are returned unchanged.
        if (e instanceof SmbException && !e.getMessage().contains(errorPrefix)) {
            SmbException e1 = (SmbException) e;
            // Kept from the original exception and appended to the new message as the reply code.
            int i = e1.getNtStatus();
            String message = null;
            String messageString = e1.getMessage();
            if (messageString != null) {
                // Text that matches none of the phrases falls to the final else, so every
                // SmbException that gets this far ends up with a non-empty message and is wrapped.
                if (messageString.contains("The device is not ready.")) {
                    message = "Connection error occured.";
                } else if (messageString.contains("The specified network password is not correct.") || messageString.contains("Bad password.")) {
                    message = "User name okay, need password.";
                } else if (messageString.contains("Network access is denied.")
                        || messageString.contains("The network name cannot be found.")
                        || messageString.contains("The specified network name is no longer available.")) {
                    message = "Cannot connect to remote server.";
                } else if (messageString.contains("The password of this user has expired.")
                        || messageString.contains("Logon failure: unknown user name or bad password.")
                        || messageString.contains("Logon failure: the specified account password has expired.")
                        || messageString.contains("The user must change his password before he logs on the first time.")) {
                    message = "Invalid username or password.";
                } else if (messageString.contains("The process cannot access the file because it is being used by another process.")
                        || messageString.contains("Not enough storage is available to process this command.")
                        || messageString.contains("The disk is full.")) {
                    message = "Insufficient storage space on server or file busy.";
                } else if (messageString.contains("Access is denied")
                        || messageString.contains("The client does not have the necessary access rights to perform the requested function.")
                        || messageString.contains("The media is write protected.")
                        || messageString.contains("Not enough permissions.")) {
                    message = "Not enough permissions.";
                } else if (messageString.contains("The system cannot find the file specified.")) {
                    message = "Not enough permissions or file not found.";
                } else if (messageString.contains("The file exists.")
                        || messageString.contains("Cannot create a file when that file already exists.")) {
                    message = "Cannot create a file when that file already exists.";
                } else if (messageString.contains("There are currently no logon servers available to service the logon request.")
                        || messageString.contains("Logon failure: user account restriction.")
                        || messageString.contains("Logon failure: account logon time restriction violation.")
                        || messageString.contains("Logon failure: user not allowed to log on to this computer.")
                        || messageString.contains("Logon failure: account currently disabled.")
                        || messageString.contains("This user account has expired.")
                        || messageString.contains("The user is not allowed to log on from this workstation.")
                        || messageString.contains("The user is not allowed to log on at this time.")) {
                    message = "Not logged in (check your credentials).";
                } else if (messageString.contains("The directory is not empty.")) {
                    message = "Directory not empty.";
                } else if (messageString.contains("The filename, directory name, or volume label syntax is incorrect.")
                        || messageString.contains("The directory name is invalid.")) {
                    message = "File or directory name not allowed.";
                } else if (messageString.contains("No more connections can be made to this remote computer at this time because there are already as many connections as the computer can accept.")) {
                    message = "Too many users, server is full.";
                } else if (messageString.contains("The specified user does not exist.")) {
                    message = "The specified user does not exist.";
                } else if (messageString.contains("The specified domain did not exist.")) {
                    message = "The specified domain did not exist.";
                } else if (messageString.contains("The system cannot find the path specified.")) {
                    message = "The specified path is invalid.";
                } else if (messageString.contains("Invalid operation")) {
                    message = "Invalid operation.";
                } else {
                    message = "Connection error occured.";
                }
            }
            if (!Strings.isNullOrEmpty(message)) {
                // The result reads as errorPrefix, then the mapped text, then ", with smb reply
                // code: " and the code from e1.getNtStatus(), e.g. "...Directory not empty., with smb reply
                // code: 5".
                String ns = errorPrefix + message;
                ns = ns + ", with smb reply code: " + i;
                // The original SmbException becomes the cause, so its full text and stack stay
                // reachable through getCause().
                IOException exception = new IOException(ns);
                exception.initCause(e);
                return exception;
            }
        }
        // Reached by non-SMB exceptions and by those already carrying errorPrefix, which pass
        // through unchanged.
        return e;
    }

    private void ensureAccess(String s, NetworkSession.AccessMode accessMode) throws IOException {
    }

    @Override
    public boolean connect() throws IOException {
        try {
            // getByName only turns the server name into an address, using the broadcast order set
            // in the static block; credentials are first exercised in login().
            session = UniAddress.getByName(network.getServer());
        } catch (IOException ex) {
            throw mapException(ex);
        }

        return true;
    }

    @Override
    public boolean login(String password) throws IOException {
        try {
            // Anonymous mode ignores the password argument and uses the jcifs anonymous
            // credentials.
            if (network.isAnonymous()) {
                auth = NtlmPasswordAuthentication.ANONYMOUS;
            } else {
                auth = new NtlmPasswordAuthentication(network.getDomain(), network.getUserName(), password);
            }
            // A positive configured port selects the logon overload that takes it; zero or a
            // negative value uses the jcifs default. A rejected logon throws, and mapException
            // turns it into text such as "Invalid username or password."
            if (network.getPort() > 0) {
                SmbSession.logon(session, network.getPort(), auth);
            } else {
                SmbSession.logon(session, auth);
            }
        } catch (IOException ex) {
            throw mapException(ex);
        }
        // Failures arrive only as exceptions, so callers never see false from this method.
        return true;
    }

    @Override
    public boolean logout() throws IOException {
        // Returns true and leaves session and auth as they are, so a later call can reuse both.
        return true;
    }

    @Override
    public boolean disconnect() throws IOException {
        // Like logout(), returns true without clearing session or auth.
        return true;
    }


    @Override
    public boolean isConnected() throws IOException {
        // Connected is true only when a session exists and listFiles() on the share root is non-null. An
        // IOException is mapped and thrown rather than turned into false, so the reconnect
        // branches that call this method only run in the first two cases.
        boolean connected = false;
        try {
            if (session != null) {
                // The URL names only the host, so this listing is a round trip that exercises both
                // the resolved address and the credentials.
                SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + "/", auth);
                if (smbFile.listFiles() != null) {
                    connected = true;
                }
            }
        } catch (IOException ex) {
            throw mapException(ex);
        }

        return connected;
    }

    public List<NetworkFile> listFiles(String currentDir, String nameFilter) throws IOException {
        List<NetworkFile> result = Lists.newArrayList();
        try {
            SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + currentDir, auth);
            SmbFile[] files = smbFile.listFiles();
            for (SmbFile file : files) {
                String filename = file.getName();
                // jcifs names folders with a trailing "/": for example "docs/" becomes "docs",
                // while "a.txt" is kept. File.separator is "/" on Android, which is why this check
                // matches.
                if (filename.lastIndexOf(File.separator) == filename.length() - 1) {
                    filename = filename.substring(0, filename.length() - 1); // remove slash at the end
                }
                NetworkFile networkFile = new NetworkFile(filename, currentDir, file.isFile());

                networkFile.setSize(file.length());
                networkFile.setDate(file.lastModified());
                result.add(networkFile);
            }
        } catch (IOException ex) {
            throw mapException(ex);
        }
        return result;
    }

    /**
     * Sums byte sizes recursively and returns 0 for an empty list. For example, a 10-byte file
     * plus a folder holding 5- and 7-byte files gives 22. sourceDir must end with a separator
     * because entry names are appended to it directly.
     */
    protected long computeSize(String sourceDir, List<NetworkFile> fileList) throws IOException {
        try {
            long result = 0L;
            for (NetworkFile file : fileList) {
                // Entries with isFile() false are descended into by listing them again and summing
                // their children.
                result += (file.isFile() ? file.getSize() : computeSize(
                        sourceDir + file.getName() + File.separator,
                        listFiles(sourceDir + file.getName() + File.separator, null)));
            }

            return result;
        } catch (IOException ex) {
            throw mapException(ex);
        }
    }

    @Override
    public boolean rename(String dir, String oldName, String newName) throws IOException {
        ensureAccess(dir + File.separator + oldName, NetworkSession.AccessMode.WRITE);
        try {
            SmbFile smbFrom = new SmbFile("smb://" + session.getHostAddress() + dir + File.separator + oldName, auth);
            SmbFile smbDest = new SmbFile("smb://" + session.getHostAddress() + dir + File.separator + newName, auth);
            smbFrom.renameTo(smbDest);
        } catch (IOException ex) {
            throw mapException(ex);
        }
        return true;
    }

    @Override
    public boolean deleteJob(NetDeleteTask netDeleteTask, ExecutionThread executionThread) throws IOException {
        try {
            List<NetworkFile> fileList = listFiles(netDeleteTask.getTarget(), null);
            List<NetworkFile> toDelete = Lists.newArrayList();

            for (NetworkFile n : fileList) {
                if (netDeleteTask.getSources().contains(n.getName())) {
                    toDelete.add(n);
                }
            }
            deleteFiles(executionThread, netDeleteTask.getTarget(), toDelete, 0.0, 1.0);
        } catch (IOException ex) {
            throw mapException(ex);
        }

        return true;
    }

    /**
     * Deletes each entry, recursing into non-empty folders, and spreads the progress slice from p
     * to p + interval evenly over the entries. For example, p 0.0, interval 1.0 and four entries
     * give steps of 0.25, so progress reads 25, 50, 75, 100. A folder's children share that
     * folder's step, and since no offset is returned, the caller advances by the full step after
     * the recursion.
     */
    protected boolean deleteFiles(ExecutionThread executionThread, String sourceDir, List<NetworkFile> sourceFileList, double p, double interval) throws IOException {
        double progressOffset = p;
        // With an empty list this division gives infinity, or NaN when interval is also 0. The
        // loop then never runs, so the value is never used.
        double progressIntervalPart = interval / sourceFileList.size();
        // A null or empty sourceDir becomes "", and a non-empty one gains a trailing "/" (for
        // example "/share/dir" becomes "/share/dir/"), so names can be appended directly below.
        if (Strings.isNullOrEmpty(sourceDir)) {
            sourceDir = "";
        }
        if ((sourceDir.length() > 0) && (sourceDir.lastIndexOf(File.separator) != sourceDir.length() - 1)) {
            sourceDir += "/";
        }
        ensureAccess(sourceDir, NetworkSession.AccessMode.WRITE);
        for (NetworkFile sourceFile : sourceFileList) {
            // Checked before each entry, so cancellation can take effect between deletions;
            // entries already deleted stay deleted.
            executionThread.checkCancelled();
            // Reconnects with the stored password whenever the session check fails, so a long
            // delete can survive a dropped connection.
            if (!isConnected()) {
                connect();
                login(network.getPassword());
            }

            // "." and ".." are skipped and add no progress.
            if (sourceFile.getName().equals(".") || sourceFile.getName().equals("..")) {
                continue;
            }
            if (sourceFile.isFile()) {
                ensureAccess(sourceDir + sourceFile.getName(), NetworkSession.AccessMode.WRITE);

                SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + sourceDir + sourceFile.getName(), auth);
                smbFile.delete();
                progressOffset += progressIntervalPart;
            } else {
                String newDir = sourceDir + sourceFile.getName() + File.separator;

                // The folder is listed again for its current contents. An empty or null list skips
                // the recursion and deletes the folder at once.
                List<NetworkFile> fileList = listFiles(newDir, null);
                if (fileList != null && fileList.size() > 0) {
                    ensureAccess(newDir, NetworkSession.AccessMode.WRITE);

                    // The directory's entries are handled recursively before delete() is called on the
                    // directory itself.
                    deleteFiles(executionThread, newDir, fileList, progressOffset, progressIntervalPart);
                    SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + newDir, auth);
                    smbFile.delete();
                } else {
                    ensureAccess(newDir, NetworkSession.AccessMode.WRITE);

                    SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + newDir, auth);
                    smbFile.delete();
                }
                progressOffset += progressIntervalPart;
            }
            // Progress is the fraction of 1.0 scaled to percent and truncated; for example, 0.75
            // becomes 75.
            executionThread.setProgress((int) (100.0 * progressOffset));
        }
        return true;
    }

    @Override
    public boolean transferJob(NetCopyTask copyTask, ExecutionThread executionThread) throws IOException {
        try {
            if (copyTask.getTargetId() == 0) { // download
                List<NetworkFile> fileList = listFiles(copyTask.getSourcePath(), null);
                List<NetworkFile> filesSelected = Lists.newArrayList();

                for (NetworkFile n : fileList) {
                    // Only entries named in the task's sources are copied; anything else in the
                    // folder is left out.
                    if (copyTask.getSources().contains(n.getName())) {
                        filesSelected.add(n);
                    }
                }

                //size of copy task in bytes

                long totalSize = computeSize(copyTask.getSourcePath(), filesSelected);
                // Byte offset starts at 0, and the total covers the selected files plus everything
                // below the selected folders.
                downloadFiles(executionThread, copyTask.getSourcePath(), copyTask.getTarget(), filesSelected, 0, totalSize);
            } else if (copyTask.getSourceId() == 0) { // upload
                // Upload files

                ensureAccess(copyTask.getTarget(), NetworkSession.AccessMode.WRITE);
                File[] sourceFileList = new File[copyTask.getSources().size()];
                for (int i = 0; i < copyTask.getSources().size(); i++) {
                    // Each local source is resolved by name under the task's source path.
                    sourceFileList[i] = new File(copyTask.getSourcePath(), (String) copyTask.getSources().get(i));
                }
                // Compute overall size

                long totalSize = FileUtils.calculateSize(sourceFileList, executionThread);

                // Names, not File objects, are passed on; uploadFileList resolves them against the
                // source path again.
                uploadFileList(executionThread, copyTask.getSourcePath(), copyTask.getTarget(), copyTask.getSources(), 0, totalSize);
            } else if (copyTask.getTargetId() == copyTask.getSourceId()) {
            }
        } catch (IOException ex) {
            throw mapException(ex);
        }

        return true;
    }


    /**
     * Copies remote entries into targetDir, recreating folders locally and recursing into them. It
     * returns the running byte offset so each nested call continues where the previous one
     * stopped. For example, with totalSize 1000, a 400-byte file then a 600-byte file give offsets
     * 400 and 1000 and show 40 and 100 percent.
     */
    protected long downloadFiles(ExecutionThread executionThread, String sourceBase, String targetDir,
                                 List<NetworkFile> fileList, long transferOffset, long totalSize)
            throws IOException {
        long progressOffset = transferOffset;
        for (NetworkFile networkFile : fileList) {
            File targetFile = new File(targetDir, networkFile.getName());
            if (!networkFile.isFile()) {
                String newSource = sourceBase + networkFile.getName() + File.separator;
                // The recursion writes into the path that createUniqueFolder returns, not into
                // targetFile directly.
                String newTarget = FolderCreator.createUniqueFolder(targetFile, FileManagerNameResolver.INSTANCE).getPath();
                List<NetworkFile> subFileList = listFiles(newSource, null);

                // Empty remote folders are still created locally but contribute no bytes.
                if (subFileList != null && subFileList.size() > 0) {
                    progressOffset = downloadFiles(executionThread, newSource, newTarget, subFileList, progressOffset, totalSize);
                }
            } else {
                progressOffset = downloadFile(
                        executionThread,
                        sourceBase,
                        targetDir,
                        networkFile.getName(), progressOffset, totalSize);
            }

            // A zero total skips the update so there is no division by zero.
            if (totalSize > 0) {
                executionThread.setProgress((int) (100L * progressOffset / totalSize));
            }
        }
        return progressOffset;
    }

    /**
     * Streams one remote file into a local part file, then commits it. Returns transferOffset plus
     * the bytes copied; for example, offset 400 and a 300-byte file return 700.
     */
    protected long downloadFile(ExecutionThread executionThread, String sourceDir, String targetDir,
                                final String targetFile,
                                final long transferOffset, final long totalSize)
            throws IOException {
        // Download file
        if (!isConnected()) {
            connect();
            login(network.getPassword());
        }

        ensureAccess(sourceDir + targetFile, NetworkSession.AccessMode.READ);

        // Bytes go to outputFile's part file. commit() runs only after the copy and both closes
        // succeed, and close() runs in every case through the outer finally.
        final PartialFileWriter outputFile = new PartialFileWriter(new File(targetDir, targetFile), FileManagerNameResolver.INSTANCE);
        try {
            final OutputStream stream = new FileOutputStream(outputFile.getPartFile());
            InputStream inputStream = null;
            Long result;
            try {
                inputStream = openInputStream(sourceDir, targetFile);
                // readBytes hands each buffer to processBytes until the stream ends, then returns
                // getResult(), the final position.
                result = ByteStreams.readBytes(inputStream, new ByteProcessor<Long>() {
                    // Starts at the job-wide offset so that the percentage covers all files, not
                    // just this one.
                    private long position = transferOffset;

                    @Override
                    public Long getResult() {
                        return getPosition();
                    }

                    @Override
                    public boolean processBytes(byte[] buffer, int offset, int length) throws IOException {
                        stream.write(buffer, offset, length);
                        position += length;

                        // For example, position 700 of a 1000-byte job gives 70 percent.
                        if (totalSize != 0L) {
                            executionThread.setProgress((int) (position * 100L / totalSize));
                        }

                        return true;
                    }

                    public Long getPosition() {
                        return position;
                    }
                });

            } catch (IOException e) {
                // Open, read or write failures are rewrapped with a copy-error message about the
                // local target, keeping the cause; they do not go through mapException.
                throw (IOException) new IOException(FileUtils.getCopyErrorMessage(new File(targetDir, targetFile))).initCause(e);
            } finally {
                // inputStream is still null when opening failed; the local output stream is closed
                // either way.
                if (inputStream != null) {
                    inputStream.close();
                }
                stream.close();
            }
            outputFile.commit();
            return result;
        } finally {
            outputFile.close();
        }
    }


    public InputStream openInputStream(String path, String filePath) throws IOException {
        SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + path + filePath, auth);
        return smbFile.getInputStream();
    }

    @Override
    public InputStream openInputStream(long start, Long end, String path, String filePath) throws IOException {
        return new ByteSource() {

            @Override
            public InputStream openStream() throws IOException {
                return open();
            }

            // Each openStream() opens a fresh remote stream, and the slice skips forward from its
            // first byte.
            public InputStream open() throws IOException {
                return openInputStream(path, filePath);
            }
        }.slice(start, end.longValue() - start).openStream();
    }

    @Override
    public long getFileSize(String sourceDir, String fileName) throws IOException {
        try {
            SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + sourceDir + fileName, auth);
            return smbFile.length();
        } catch (IOException ex) {
            throw mapException(ex);
        }
    }

    /**
     * Uploads the named local entries from sourceBase to targetBase, creating each folder remotely
     * before recursing. Like downloadFiles, it returns the running byte offset. Both bases are
     * extended by concatenation, so they must end with a separator for nested paths to come out
     * right.
     */
    protected long uploadFileList(ExecutionThread executionThread, String sourceBase, String targetBase,
                                  List<String> sourceFiles, long transferOffset, long totalSize)
            throws IOException {
        long progressOffset = transferOffset;
        for (String sourceFile : sourceFiles) {
            // Anything that is not a regular file takes the folder branch and is listed through
            // listFilesOrThrow.
            if (new File(sourceBase, sourceFile).isFile()) {
                progressOffset = uploadFile(
                        executionThread, sourceBase,
                        targetBase, sourceFile, progressOffset, totalSize);
            } else {
                String newSource = sourceBase + sourceFile + File.separator;
                String newTarget = targetBase + sourceFile + File.separator;
                List<String> subFileList = Lists.newArrayList();

                File[] files = FileUtils.listFilesOrThrow(new File(sourceBase, sourceFile));
                for (File file : files) {
                    subFileList.add(file.getName());
                }
                // The remote folder is created before its contents, so empty local folders still
                // appear on the server.
                createDir(targetBase, sourceFile);

                if (subFileList != null && subFileList.size() > 0) {
                    progressOffset = uploadFileList(executionThread, newSource, newTarget, subFileList, progressOffset, totalSize);
                }
            }

            if (totalSize > 0) {
                executionThread.setProgress((int) (100L * progressOffset / totalSize));
            }
        }
        return progressOffset;
    }


    /**
     * Copies one local file to targetDir plus its name on the server and returns transferOffset
     * plus the bytes sent, as downloadFile does.
     */
    protected long uploadFile(ExecutionThread executionThread, String sourceDir, String targetDir,
                              String sourceFile,
                              final long transferOffset, final long totalSize) throws IOException {
        // Reconnect if the session was lost
        if (!isConnected()) {
            connect();
            login(network.getPassword());
        }

        if (Strings.isNullOrEmpty(targetDir)) {
            targetDir = "";
        }
        // For example, "/share/up" becomes "/share/up/" so the file name can be appended.
        if ((targetDir.length() > 0) && (targetDir.lastIndexOf(File.separator) != targetDir.length() - 1)) {
            targetDir += "/";
        }
        File localInputFile = new File(sourceDir, sourceFile);
        String remoteBase = targetDir + sourceFile;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(localInputFile);
            SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + remoteBase, auth);

            final OutputStream outputStream = new SmbFileOutputStream(smbFile);
            try {
                return ByteStreams.readBytes(inputStream, new ByteProcessor<Long>() {
                    private long position = transferOffset;

                    @Override
                    public Long getResult() {
                        return getPosition();
                    }

                    @Override
                    public boolean processBytes(byte[] block, int offset, int length) throws IOException {
                        outputStream.write(block, offset, length);
                        position += (long) length;
                        if (totalSize != 0L) {
                            executionThread.setProgress((int) (position * 100L / totalSize));
                        }

                        return true;
                    }

                    public Long getPosition() {
                        return position;
                    }
                });
            } catch (IOException ex) {
                // Copy failures are rewrapped with a message about the local file, keeping the
                // cause.
                throw (IOException) (new IOException(FileUtils.getCopyErrorMessage(localInputFile))).initCause(ex);
            } finally {
                // The remote stream closes first; the outer finally then closes the local input.
                outputStream.close();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public String resolveSymlink(String s) {
        return null;
    }

    @Override
    public String createDir(String dir, String newDirectory) throws IOException {
        ensureAccess(dir, NetworkSession.AccessMode.WRITE);
        try {
            SmbFile smbDir = new SmbFile("smb://" + session.getHostAddress() + dir + File.separator + newDirectory, auth);
            smbDir.mkdir();
            return smbDir.getName();
        } catch (IOException ex) {
            throw mapException(ex);
        }
    }

    @Override
    public boolean isFile(String parentPath, String name) throws IOException {
        try {
            SmbFile toCreate = new SmbFile("smb://" + session.getHostAddress() + parentPath + name, auth);
            return toCreate.isFile();
        } catch (IOException ex) {
            throw mapException(ex);
        }
    }

    @Override
    public boolean exists(String parentPath, String name) throws IOException {
        try {
            SmbFile toCreate = new SmbFile("smb://" + session.getHostAddress() + parentPath + name, auth);
            return toCreate.exists();
        } catch (IOException ex) {
            throw mapException(ex);
        }
    }


    @Override
    public String getAuthToken(String s1) throws IOException {
        return null;
    }

    @Override
    public String getServerKey(String s) throws IOException {
        return null;
    }


    @Override
    public Cursor queryFiles(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IOException {
        while (jobRunning) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        // network_path is the folder to list and parent_path is stored on each entry. multi_select
        // and sort_in_ascending_mode are read as booleans, where anything other than "true" in any
        // case is false.
        String currentDir = uri.getQueryParameter("network_path");
        String parentPath = uri.getQueryParameter("parent_path");
        String multiSelect = uri.getQueryParameter("multi_select");
        boolean multiSelectOn = Boolean.parseBoolean(multiSelect);
        String sortBy = uri.getQueryParameter("sort_by");
        boolean sortAscending = Boolean.parseBoolean(uri.getQueryParameter("sort_in_ascending_mode"));
        Boolean.parseBoolean(uri.getQueryParameter("show_hidden_files"));
        List<NetworkFile> result = Lists.newArrayList();
        try {
            if (!isConnected()) {
                connect();
                login(network.getPassword());
            }

            SmbFile smbFile = new SmbFile("smb://" + session.getHostAddress() + currentDir, auth);
            SmbFile[] files = smbFile.listFiles();
            for (SmbFile file : files) {
                // entries of types 0x10, 0x20 and 0x40 are not listed
                int fileType = file.getType();
                if (fileType != 0x20 && fileType !=  0x10 && fileType != 0x40) {
                    String filename = file.getName();
                    if (filename.lastIndexOf(File.separator) == filename.length() - 1) {
                        filename = filename.substring(0, filename.length() - 1); // remove slash at the end
                    }
                    // Entries record parentPath here, not the listed folder as listFiles does.
                    NetworkFile networkFile = new NetworkFile(filename, parentPath, file.isFile());

                    // The date comes from getDate, whereas listFiles uses lastModified.
                    networkFile.setDate(file.getDate());
                    networkFile.setSize(file.length());
                    networkFile.setPermissions(getPermissions(file));
                    result.add(networkFile);
                }
            }
            // Sorting happens only on the success path.
            FileSorter.sort(result, sortBy, sortAscending);
            return buildCursor(result, projection, multiSelectOn, currentDir, parentPath, null);
        } catch (IOException ex) {
            // No exception escapes. The cursor gets the entries gathered so far, unsorted,
            // together with the mapped exception for the caller to report.
            Cursor cursor = buildCursor(result, projection, multiSelectOn, currentDir, parentPath, mapException(ex));
            return cursor;
        }
    }

    /**
     * Two-letter code: "R" or "-" followed by "W" or "-"; for example, "R-" for an entry that can
     * be read but not written.
     */
    private String getPermissions(SmbFile smbFile) throws IOException {
        String read =  smbFile.canRead() ? "R" : "-";
        String write = smbFile.canWrite() ? "W" : "-";
        return read + write;
    }

    @Override
    public boolean supportsResume() {
        return true;
    }

}

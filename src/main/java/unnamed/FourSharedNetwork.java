/*
 * Adapts a remote file-storage REST API, reached through FourSharedApi and signed with OAuth 1
 * tokens, to the listing, rename, delete, upload, download and cursor-query operations of
 * BaseNetworkTask. Each path segment names an item as "name\0id", and getFileId pulls the id from
 * the last segment, so most operations turn a path into an API id before each call. login must run
 * first: it caches the root folder id, the user id used for ownership checks, and the upload size
 * limit. The static OAuth consumer carries the request token from fetchAuthorizationUrl to
 * exchangeCodeForToken, so those two must run in that order. Failures pass through
 * translateException, which turns them into IOExceptions with short user-facing messages.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteStreams;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.apache.http.conn.EofSensorInputStream;
import org.b1.android.filemanager.R;
import org.openintents.filemanager.network.NetworkFile;

/**
 * One instance serves one account. Its item ids and ownership data come from the API client, and
 * paths carry ids rather than being resolved by name, except in queryFiles.
 */
public class FourSharedNetwork extends BaseNetworkTask {
    /**
     * Shared by all instances and used for every modified timestamp. Day and month names are
     * parsed in English.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    /**
     * Id of the account's root folder, set by login. getFileId returns it for null, empty or "/"
     * paths, and queryFiles falls back to it.
     */
    private String rootFolderId;
    /**
     * Account id from login. Items whose owner id matches it get "RW" permissions, and rename,
     * uploadFiles and createDir compare against it before changing anything.
     */
    private String userId;
    private String accessToken;
    /**
     * Filled from the settings' refresh-token field and handed to the API client as the token
     * secret.
     */
    private String accessSecret;
    private FourSharedApi apiClient;
    // Messages for HTTP status codes of API replies
    private static Map<Integer, String> httpErrorMessages = ImmutableMap.<Integer, String>builder()
            .put(400, "File or directory name not allowed.")
            .put(401, "Bad or expired access token.")
            .put(403, "Cannot create a file when that file already exists.")
            .put(404, "The specified path is invalid.")
            .put(409, "Cannot create a file when that file already exists.")
            .put(502, "Cannot connect to remote server.")
            .put(503, "Cannot connect to remote server.")
            .put(507, "Insufficient storage space on server or file busy.")
            .build();
    // Messages for error codes reported by the API
    private static Map<String, String> serverErrorMessages = ImmutableMap.<String, String>builder()
            .put("0100", "Insufficient storage space on server or file busy.")
            .put("0101", "Insufficient storage space on server or file busy.")
            .put("0201", "Cannot create a file when that file already exists.")
            .put("0202", "Cannot create a file when that file already exists.")
            .put("0205", "Invalid file size.")
            .put("0206", "Invalid file size.")
            .put("0300", "Bad or expired access token.")
            .put("0301", "Not enough permissions.")
            .put("0302", "Not enough permissions.")
            .put("0303", "Not enough permissions.")
            .put("0306", "Not enough permissions.")
            .put("0307", "Not enough permissions.")
            .put("0400", "The specified path is invalid.")
            .put("0402", "The specified path is invalid.")
            .build();
    /**
     * Upload size limit from login. It stays 0 until login runs, so before then uploadFile rejects
     * any file longer than zero bytes.
     */
    private long maxFileSize;
    /**
     * Static and shared by AuthUrlFetcher and TokenExchanger. The request token stored in it by
     * the first is what the second exchanges for an access token.
     */
    private static OAuthConsumer consumer = new DefaultOAuthConsumer("YOUR_4SHARED_CONSUMER_KEY",
            "YOUR_4SHARED_CONSUMER_SECRET");
    /**
     * Endpoints for the request token, the access token and user authorization, in the order the
     * Signpost provider constructor takes them.
     */
    private static OAuthProvider provider = new DefaultOAuthProvider("https://api.4shared.com/v1/oauth/initiate",
            "https://api.4shared.com/v1/oauth/token",
            "https://api.4shared.com/v1/oauth/authorize");

    /**
     * Plain holder for an OAuth token and its secret, returned by exchangeCodeForToken and
     * accepted by fetchAuthorizationUrl.
     */
    public static class OAuthToken {
        private String token;
        private String secret;
        public String getToken() {
            return token;
        }
        public void setToken(String token) {
            this.token = token;
        }
        public String getSecret() {
            return secret;
        }
        public void setSecret(String secret) {
            this.secret = secret;
        }
    }

    /**
     * Runs the first OAuth step on an executor thread and returns the URL the user must open to
     * authorize the app.
     */
    static class AuthUrlFetcher implements Callable {
        public AuthUrlFetcher(OAuthToken t) {
            // Loads the given token into the shared consumer. A null token leaves the consumer as
            // it is.
            if(t != null) consumer.setTokenWithSecret(t.getToken(), t.getSecret());
        }
        @Override
        public Object call() throws Exception {
            return fetchAuthUrl();
        }

        public String fetchAuthUrl() throws Exception {
            // The token is cleared before the request, so the request-token call always starts
            // without a previous token, whatever the constructor set.
            consumer.setTokenWithSecret(null, null);
            // Signpost stores the new request token and secret in the consumer. The returned
            // string is the authorization URL, with the callback set to the given localhost
            // address.
            String requestUrl = provider.retrieveRequestToken(consumer, "http://localhost");
            return requestUrl;
        }
    }

    /**
     * Second OAuth step: trades the verifier code from the authorization callback for an access
     * token and secret.
     */
    static class TokenExchanger implements Callable {
        private String code;

        @Override
        public Object call() throws Exception {
            return fetchToken();
        }

        public TokenExchanger(String code) {
            this.code = code;
        }

        public OAuthToken fetchToken() throws Exception {
            // Uses the request token that an earlier AuthUrlFetcher left in the shared consumer.
            // On success the consumer holds the access token and secret, which are copied into a
            // new OAuthToken.
            provider.retrieveAccessToken(consumer, code);
            OAuthToken token = new OAuthToken();
            token.setSecret(consumer.getTokenSecret());
            token.setToken(consumer.getToken());
            return token;
        }
    }
    /**
     * Submits an AuthUrlFetcher to a new single-thread executor and blocks on get, so the caller
     * still waits for the network. Exceptions thrown by the fetcher arrive wrapped in
     * ExecutionException. The shutdown in finally lets the worker thread end even on failure.
     */
    public static String fetchAuthorizationUrl(OAuthToken token) throws ExecutionException, InterruptedException {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            Future future = executorService.submit(new AuthUrlFetcher(token));
            String authUrl = (String) future.get();
            return authUrl;
        } finally {
            executorService.shutdown();
        }
    }

    /**
     * Same pattern as fetchAuthorizationUrl, but for the verifier exchange. It must follow that
     * call so the shared consumer still holds the request token.
     */
    public static OAuthToken exchangeCodeForToken(String code) throws ExecutionException, InterruptedException {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            Future<OAuthToken> future = executorService.submit(new TokenExchanger(code));
            OAuthToken tokenObject = future.get();
            return tokenObject;
        } finally {
            executorService.shutdown();
        }
    }

    /**
     * Only stores the saved tokens in a new API client and makes no network call. Account data is
     * loaded later by login.
     */
    public FourSharedNetwork(ExecutionThread transferThread, Context context, NetworkSettings config) {
        super(transferThread, context, config);
        accessToken = config.getAccessToken();
        accessSecret = config.getRefreshToken();
        apiClient = new FourSharedApi("YOUR_4SHARED_CONSUMER_KEY",
                "YOUR_4SHARED_CONSUMER_SECRET");
        apiClient.setTokens(accessToken, accessSecret);
    }

    /**
     * Turns any failure into an IOException whose message is errorPrefix, a short reason and ",
     * with 4sync reply code: " followed by the HTTP status (0 when the exception carries none).
     * For example, an ApiException with status 404, no error code and an unmatched message becomes
     * "The specified path is invalid." with reply code 404.
     */
    private IOException translateException(Exception ex) {
        String message = ex.getMessage();
        String translatedMsg = null;
        int responseCode = 0;
        // A message that already contains errorPrefix was built by this method, and is wrapped as
        // it is so nested catch blocks do not translate it twice. An empty message has nothing to
        // match.
        if (Strings.isNullOrEmpty(message) || message.contains(errorPrefix)) return new IOException(ex);
        // Known reasons are found by substring match, in this order, before any status or error
        // code is checked. So an IOException created with one of these exact texts keeps that
        // text.
        if (message.contains("Invalid file size.")) {
            translatedMsg = "Invalid file size.";
        } else if (message.contains("Not enough permissions.")) {
            translatedMsg = "Not enough permissions.";
        } else if (message.contains("The specified path is invalid.")) {
            translatedMsg = "The specified path is invalid.";
        } else if (message.contains("File or directory name not allowed.")) {
            translatedMsg = "File or directory name not allowed.";
        } else if (message.contains("Bandwidth limit reached")) {
            translatedMsg = "Bandwidth limit reached";
        } else if (ex instanceof ApiException) {
            responseCode = ((ApiException) ex).getStatusCode();
            ((ApiException) ex).logDetails();
            // The server's error code, when present, wins over the HTTP status. A code missing
            // from serverErrorMessages gives null here and ends at the generic connection message;
            // the HTTP table is not consulted.
            if (!Strings.isNullOrEmpty(((ApiException) ex).getErrorCode())) {
                translatedMsg = serverErrorMessages.get(((ApiException) ex).getErrorCode());
            } else if (Strings.isNullOrEmpty(translatedMsg)) {
                translatedMsg = httpErrorMessages.get(responseCode);
            }
        }
        // Fallback for unmatched messages, for non-API exceptions, and for status codes or error
        // codes absent from both tables.
        if (translatedMsg == null) translatedMsg = "Connection error occured.";
        if (!Strings.isNullOrEmpty(translatedMsg)) {
            // The original exception is kept as the cause, so callers see the short text and logs
            // keep the full chain.
            return (IOException) new IOException(errorPrefix + translatedMsg + ", with 4sync reply code: " +
                    responseCode).initCause(ex);
        }
        return new IOException(ex);
    }

    @Override
    public boolean connect() throws IOException {
        return true;
    }

    @Override
    public boolean login(String password) throws IOException {
        boolean loginOk = false;
        try {
            User user = apiClient.getUser();
            if (user != null) {
                rootFolderId = user.getRootFolderId();
                maxFileSize = user.getUploadSizeLimit();
                userId = user.getId();
                loginOk = true;
            }
    	} catch (Exception ex) {
            throw translateException(ex);
        }
        return loginOk;
    }

    @Override
    public boolean logout() throws IOException {
        return false;
    }

    @Override
    public boolean disconnect() throws IOException {
        return false;
    }

    @Override
    public boolean isConnected() throws IOException {
        return false;
    }

    @Override
    public boolean rename(String base, String oldName, String newName) throws IOException {
        boolean isOk = true;
        try {
            String oldId = getFileId(oldName);
            boolean isFile = isFile(base, oldName);
            if (isFile) {
                FileItem f = apiClient.getFile(oldId);
                // This permission error is thrown inside the try, so the catch below wraps it
                // again. Its errorPrefix keeps translateException from replacing its text.
                if (!userId.equals(f.getOwnerId())) {
                    throw translateException(new IOException("Not enough permissions."));
                }
                FileItem result = apiClient.renameFile(oldId, newName);
                if (result == null) isOk = false;
            } else {
                    FolderItem f = apiClient.getFolder(oldId);
                    if (!userId.equals(f.getOwnerId())) {
                        throw translateException(new IOException("Not enough permissions."));
                    }
                    FolderItem result = apiClient.renameFolder(oldId, newName);
                    if (result == null) isOk = false;
            }
        } catch (Exception ex) {
            // A status 500 from a rename is reported as a disallowed name instead of going through
            // the usual status lookup.
            if (ex instanceof ApiException && ((ApiException) ex).getStatusCode() == 500) {
                throw translateException(new IOException("File or directory name not allowed."));
            }
            throw translateException(ex);
        }
        return isOk;
    }

    /**
     * Lists one remote folder as NetworkFiles. The folder id comes from the last segment of base.
     * The virtual "sharedWithMeFolder" id lists the items shared with the user, fetched one by one
     * and marked shared.
     */
    public List<NetworkFile> listFiles(String base) throws IOException {
        List<NetworkFile> files = Lists.newArrayList();
        try {
            String folderId = getFileId(base);
            String id;
            if ("sharedWithMeFolder".equals(folderId)) {
                List<Share> shares = apiClient.listShares();
                for (Share o : shares) {
                    id = o.getContentId();
                    if (o.getType().equals("file")) {
                        FileItem file = apiClient.getFile(id);
                        NetworkFile f = toNetworkFile(file, base, true);
                        files.add(f);
                    } else {
                        FolderItem folder = apiClient.getFolder(id);
                        NetworkFile f = toNetworkFile(folder, base, true);
                        files.add(f);
                    }
                }
                return files;
            }
            // Pages are requested 100 items apart, and the loop goes on only while a page holds
            // exactly limit items. For example, 230 subfolders take offsets 0, 100 and 200,
            // returning 100, 100 and 30 items; exactly 200 takes a third request that returns an
            // empty page.
            int limit = 100;
            int offset = 0;
            List<FolderItem> subfolders;
            do {
                subfolders = apiClient.listSubfolders(folderId, offset);
                for (FolderItem o : subfolders) {
                    // Items reached through a path that contains the shared marker are flagged as
                    // shared, which deleteFilesRecursive refuses to delete.
                    NetworkFile f = toNetworkFile(o, base, base.contains("sharedWithMeFolder"));
                    files.add(f);
                }
                offset += limit;
            } while (subfolders != null && subfolders.size() == limit);
            // Files are paged the same way, after all subfolders, so folders always come first in
            // the list.
            limit = 100;
            offset = 0;
            List<FileItem> posts;
            do {
                posts = apiClient.listFiles(folderId, offset);
                for (FileItem post : posts) {
                    NetworkFile f = toNetworkFile(post, base, base.contains("sharedWithMeFolder"));
                    files.add(f);
                }
                offset += limit;
            } while (posts != null && posts.size() == limit);
        } catch (Exception ex) {
            throw translateException(ex);
        }
        return files;
    }

    /**
     * Adds up file sizes, descending into each folder by listing it remotely, so it costs one
     * listing per folder at every depth. The folder's encoded "name\0id" becomes the last segment
     * of the path passed to listFiles, which lets its id be found.
     */
    protected long getTotalSize(String base, List<NetworkFile> list) throws IOException {
        try {
            long result = 0;
            for (NetworkFile f: list) {
                if(f.isFile()) {
                    result += f.getSize();
                } else {
                    String dirToList = base + f.getName() + File.separator;
                    List<NetworkFile> files = listFiles(dirToList);
                    result += getTotalSize(dirToList, files);
                }
            }
            return result;
        } catch (IOException ex) {
            throw translateException(ex);
        }
    }

    @Override
    public boolean deleteJob(NetDeleteTask job, ExecutionThread transferThread) throws IOException {
        List<NetworkFile> files = Lists.newArrayList();
        try {
            for (String name: job.getSources()) {
                String id = getFileId(name);
                if (isFile(null, name)) {
                    FileItem fileItem = apiClient.getFile(id);
                    NetworkFile f = toNetworkFile(fileItem, job.getTarget(), false);
                    files.add(f);
                } else {
                    FolderItem folderItem = apiClient.getFolder(id);
                    NetworkFile f = toNetworkFile(folderItem, job.getTarget(), false);
                    files.add(f);
                }
            }
            double range = 1.0;
            deleteFilesRecursive(transferThread, files, 0.0, range);
        } catch (Exception ex) {
            throw translateException(ex);
        }
        return true;
    }

    /**
     * Deletes depth first and reports progress as a fraction of progressRange. Each item gets an
     * equal step, and a folder's contents share that folder's step. For example, range 1.0 with 4
     * items gives steps of 0.25; a folder among them with 2 children gives each child 0.125. An
     * empty list gives an infinite step, but no item uses it.
     */
    protected boolean deleteFilesRecursive(ExecutionThread thread, List<NetworkFile> folderList,
                                           double progress, double progressRange) throws IOException {
        double progressStep = progressRange / folderList.size();
        try {
            for (NetworkFile f : folderList) {
                // A shared item stops the whole deletion with a permission error, before any
                // cancellation check or API call for that item.
                if (f.isShared()) {
                    throw translateException(new IOException("Not enough permissions."));
                }
                thread.checkCancelled();
                if (f.isFile()) {
                    apiClient.deleteFile(getFileId(f.getName()));
                    progress += progressStep;
                } else {
                    // The NetworkFile name is the encoded "name\0id", so listFiles can find the
                    // folder's id from it alone.
                    String dirToList = f.getName();
                    List<NetworkFile> subFiles = listFiles(dirToList);
                    if (subFiles != null && subFiles.size() > 0) {
                        // The child call's progress is not returned. Instead the parent's progress
                        // moves on by the folder's full step once the folder itself is deleted,
                        // which covers the slice the children used.
                        deleteFilesRecursive(thread, subFiles, progress, progressStep);
                    }
                    // The folder is deleted only after its contents, and it is deleted even when
                    // it is empty.
                    apiClient.deleteFolder(getFileId(f.getName()));
                    progress += progressStep;
                }
                // Converts the fraction to a percent, so 0.375 is shown as 37.
                thread.setProgress((int) (progress * 100));
            }
        } catch (Exception ex) {
            throw translateException(ex);
        }
        return true;
    }

    @Override
    public boolean transferJob(NetCopyTask fileJob, ExecutionThread transferThread) throws IOException {
        try {
            // downloading to local
            if (fileJob.getTargetId() == 0) {
                List<NetworkFile> files = Lists.newArrayList();
                for (String name: fileJob.getSources()) {
                    String id = getFileId(name);
                    if (isFile(null, name)) {
                        FileItem fileItem = apiClient.getFile(id);
                        NetworkFile f = toNetworkFile(fileItem, fileJob.getTarget(), false);
                        files.add(f);
                    } else {
                        FolderItem folderItem = apiClient.getFolder(id);
                        NetworkFile f = toNetworkFile(folderItem, fileJob.getTarget(), false);
                        files.add(f);
                    }
                }
                // The total byte count is computed up front so every file's progress can be shown
                // as a percent of the whole job.
                long totalSize = getTotalSize(fileJob.getSourcePath(), files);
                downloadFiles(transferThread, fileJob.getSourcePath(), fileJob.getTarget(), files, 0, totalSize);
            }
            // uploading to server
            else if (fileJob.getSourceId() == 0) {
                // Local sources are built from the source path and each name. The total from
                // FileUtils.calculateSize is the denominator for upload percentages.
                File[] fileArray = new File[fileJob.getSources().size()];
                for (int i = 0; i < fileJob.getSources().size(); i++) {
                        fileArray[i] = new File(fileJob.getSourcePath(), fileJob.getSources().get(i));
                }
                long totalSize = FileUtils.calculateSize(fileArray, transferThread);
                uploadFiles(transferThread, fileJob.getSourcePath(), fileJob.getTarget(),
                        fileJob.getSources(), 0, totalSize);
            }
            // transferring on server itself
            else if (fileJob.getTargetId() == fileJob.getSourceId()) {
                // do nothing yet
            }
        } catch (Exception ex) {
            throw translateException(ex);
        }
        return true;
    }

    /**
     * Copies remote items into targetDir and returns the running byte count. progress carries
     * bytes done across recursive calls, so percentages cover the whole job and not one folder.
     */
    protected long downloadFiles(ExecutionThread thread, String sourceDir, String targetDir, List<NetworkFile> fileList,
                                 long progress, long totalSize) throws IOException {
        try {
            for (NetworkFile sourceFile: fileList) {
                // The display name must pass localName so it cannot point outside targetDir.
                File targetFile = new File(targetDir, localName(sourceFile.getDisplayName()));

                if(sourceFile.isFile()) {
                    progress = downloadFile(thread, targetDir, sourceFile.getName(), progress, totalSize);
                    // downloadFile returns -1 when fewer bytes arrived than the file's size, and
                    // that case is reported as a bandwidth limit.
                    if (progress == -1) throw translateException(new IOException("Bandwidth limit reached"));
                } else {
                    String dirToList = sourceDir + sourceFile.getName() + File.separator;
                    // Children go into the folder FolderCreator returns, whose path can differ
                    // from the requested name.
                    targetFile = FolderCreator.createUniqueFolder(targetFile, FileManagerNameResolver.INSTANCE);
                    String targetSubFolder = targetFile.getPath();
                    List<NetworkFile> nextFileList = listFiles(dirToList);
                    if (nextFileList != null && nextFileList.size() > 0) {
                        progress = downloadFiles(thread, dirToList, targetSubFolder, nextFileList, progress,
                                totalSize);
                    }
                }
                // Skipped when the total is 0, to avoid dividing by zero. For example, 150 of 600
                // bytes shows 25.
                if (totalSize > 0) {
                    thread.setProgress((int) (progress * 100/totalSize));
                }
            }
        } catch (Exception ex) {
            throw translateException(ex);
        }

        return progress;
    }

    /**
     * Streams one remote file into the part file of a PartialFileWriter, which is committed only
     * after the whole read succeeds. It returns start plus the bytes read, or -1 on a short read.
     * For example, start 1000 with a 500-byte file gives 1500, but only 300 bytes read gives -1.
     */
    protected long downloadFile(final ExecutionThread thread, String folder, String name,
                                final long start, final long totalSize) throws IOException {
        // The name's "\0id" suffix is cut by trimAtNull before the local-name check, so the local
        // file carries only the visible name.
        final PartialFileWriter outputFile = new PartialFileWriter(new File(folder, localName(trimAtNull(name))), FileManagerNameResolver.INSTANCE);
        Long result = null;
        try {
            final OutputStream os = new FileOutputStream(outputFile.getPartFile());
            InputStream is = null;
            try {
                String id = getFileId(name);
                // The metadata is fetched only for the expected size, which getResult checks
                // against the bytes received.
                FileItem file = apiClient.getFile(id);
                is = openInputStream(null, name);
                final FileItem fileF = file;
                result = ByteStreams.readBytes(is, new ByteProcessor<Long>() {
                    private long transferred = start;

                    @Override
                    public Long getResult() {
                        // The short-read check compares only this file's bytes, transferred minus
                        // start, with the size from the metadata.
                        if (transferred - start < fileF.getSize()) return -1L;
                        else return transferred;
                    }

                    @Override
                    public boolean processBytes(byte[] buffer, int offset, int length) throws IOException {
                        os.write(buffer, offset, length);
                        transferred += length;
                        // Progress is relative to the job total because transferred starts at
                        // start.
                        if (totalSize != 0) {
                            thread.setProgress((int) (transferred * 100 / totalSize));
                        }
                        return true;
                    }
                });
            } catch (Exception ex) {
                throw translateException(ex);
            } finally {
                // An EofSensorInputStream from Apache HttpClient is aborted rather than closed, so
                // its connection is dropped without reading the rest of the body. Other streams
                // are simply closed.
                if (is instanceof EofSensorInputStream) {
                    ((EofSensorInputStream) is).abortConnection();
                } else if (is != null) {
                    is.close();
                }
                os.close();
            }
            // Only reached when the read and the closes succeeded, so a failed download never
            // replaces the final file.
            outputFile.commit();
        } finally {
            outputFile.close();
        }
        return result;
    }

    // A remote item name must map to a single entry inside the local target folder
    private static String localName(String name) throws IOException {
        // Rejects null, ".", ".." and any name containing '/' or the platform separator. For
        // example, "report.txt" passes, while "a/b" throws the invalid-path error.
        if (name == null || ".".equals(name) || "..".equals(name)
                || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
            throw new IOException("The specified path is invalid.");
        }
        return name;
    }

    /**
     * The folder argument is not used; the id comes only from the encoded file name.
     */
    public InputStream openInputStream(String folder, String fileName) throws IOException {
        try {
            String id = getFileId(fileName);
            return apiClient.openDownloadStream(id, 0, 0);
        }  catch (Exception ex) {
            throw translateException(ex);
        }
    }

    @Override
    public InputStream openInputStream(long from, Long to, String folder, String fileName) throws IOException {
        try {
            String id = getFileId(fileName);
            return apiClient.openDownloadStream(id, from, to);
        } catch (Exception ex) {
            throw translateException(ex);
        }
    }

    @Override
    public long getFileSize(String path, String file) throws IOException {
        try {
            String id = getFileId(file);
            FileItem f = apiClient.getFile(id);
            return f.getSize();
        } catch (Exception ex) {
            throw translateException(ex);
        }
    }


    /**
     * Uploads local files and folders below targetDir and returns the running byte count. Each
     * call, including each recursive one, first checks that the user owns the target folder.
     */
    protected long uploadFiles(ExecutionThread thread, String sourceDir, String targetDir, List<String> fileList,
                                 long progress, long totalSize) throws IOException {
        try {
            String id = getFileId(targetDir);
            FolderItem folder = apiClient.getFolder(id);
            // Thrown inside the try, so the catch wraps it a second time. Its prefix keeps its
            // text.
            if (!userId.equals(folder.getOwnerId())) {
                throw translateException(new IOException("Not enough permissions."));
            }
        } catch (Exception ex) {
            throw translateException(ex);
        }
        for (String sourceFileName: fileList) {
            File sourceFile = new File(sourceDir, sourceFileName);
            if (sourceFile.isFile()) {
                progress = uploadFile(thread, sourceDir, targetDir, sourceFileName, progress, totalSize);
            } else {
                String dirToList = sourceDir + sourceFileName + File.separator;
                // createDir returns "name\0id", so the child path keeps the new folder's id. For
                // example, targetDir "/Docs\0F1/" and a local folder "pics" that receives id F2
                // give "/Docs\0F1/pics\0F2/".
                String targetSubFolder = targetDir + createDir(targetDir, sourceFileName) + File.separator;
                List<String> fileNames = Lists.newArrayList();
                File[] nextFileList = FileUtils.listFilesOrThrow(new File(sourceDir, sourceFileName));
                for (File f : nextFileList) {
                    fileNames.add(f.getName());
                }

                // An empty local folder is still created remotely but is not descended into.
                if (fileNames != null && fileNames.size() > 0) {
                    progress = uploadFiles(thread, dirToList, targetSubFolder, fileNames,
                            progress, totalSize);
                }
            }
            // The percent uses bytes done across the whole job; it is skipped for a zero total.
            if (totalSize > 0) {
                thread.setProgress((int) (progress * 100 / totalSize));
            }
        }
        return progress;
    }

    /**
     * Uploads one local file into the folder named by targetDir and returns start plus the file
     * length. Progress updates come from the API client reading the wrapped stream.
     */
    protected long uploadFile(ExecutionThread thread, String sourceDir, String targetDir, String targetFileName,
                                final long start, final long totalSize) throws IOException {
        // A null or empty target becomes "", for which getFileId returns the root folder id.
        if (Strings.isNullOrEmpty(targetDir)) targetDir = "";
        // Adds a trailing "/" when the path does not already end with the separator.
        if (targetDir.length() > 0 && targetDir.lastIndexOf(File.separator) != targetDir.length() - 1) {
            targetDir = targetDir + "/";
        }
        Long result = null;
        File sourceFile = new File(sourceDir, targetFileName);
        String parentId = getFileId(targetDir);
        InputStream is = null;
        try {
            is = new FileInputStream(sourceFile);
            // The size check runs after the stream opens, so a missing file fails first with the
            // stream error. With maxFileSize still 0, any non-empty file is rejected.
            if (sourceFile.length() > maxFileSize) {
                throw translateException(new IOException("Invalid file size."));
            }
            // reports upload progress while the API reads the stream
            FilterInputStream source = new FilterInputStream(is) {
                // Starts at the bytes already done in the job, so percentages stay job-wide.
                long position = start;
                @Override
                public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                    int result = super.read(buffer, byteOffset, byteCount);
                    // End-of-stream (-1) and empty reads do not move the position.
                    if (result > 0) advance(result);
                    return result;
                }

                @Override
                public int read() throws IOException {
                    int result = super.read();
                    if (result >= 0) advance(1);
                    return result;
                }

                private void advance(int n) {
                    position = position + n;
                    if (totalSize != 0) {
                        thread.setProgress((int) (position * 100 / totalSize));
                    }
                }
            };
            apiClient.uploadFile(parentId, sourceFile.getName(), sourceFile.length(), source);
            // The byte count is the local file length, not a count returned by the API.
            result = sourceFile.length() + start;
        } catch (Exception ex) {
            // Any API error other than codes 0100 and 0101 is reported as a disallowed name. Those
            // two go on to translateException, which maps them to the storage-space message.
            if (ex instanceof ApiException) {
                if (!"0100".equals(((ApiException) ex).getErrorCode())
                        && !"0101".equals(((ApiException) ex).getErrorCode())) {
                    throw translateException(new IOException("File or directory name not allowed."));
                }
            }
            throw translateException(ex);
        } finally {
            // Closing in finally also covers the failed size check and failed uploads.
            if (is != null) {
                is.close();
            }
        }
        return result;
    }

    @Override
    public String createDir(String folder, String name) throws IOException {
        try {
            String parentId = getFileId(folder);
            FolderItem f = apiClient.createFolder(parentId, name);
            if (!userId.equals(f.getOwnerId())) {
                throw new IOException("Not enough permissions.");
            }
            // The '\0' joins the name and the new id, matching the format getFileId reads.
            return f != null ? name + '\0' + f.getId() : null;
        } catch (Exception ex) {
            if (ex instanceof ApiException) {
                if (ex instanceof ApiException) {
                    if (!"0100".equals(((ApiException) ex).getErrorCode())
                            && !"0101".equals(((ApiException) ex).getErrorCode())) {
                        throw translateException(new IOException("File or directory name not allowed."));
                    }
                }
            }
            throw translateException(ex);
        }
    }

    @Override
    public boolean isFile(String path, String file) throws IOException {
        boolean result = false;
        String id = getFileId(file);
        try {
            FileItem obj = apiClient.getFile(id);
            // True only when the id resolves to a file whose name matches the path's last part
            // after trimAtNull. Any API failure yields false.
            result = obj != null && trimAtNull(JobExecutor2.baseName(file)).equals(obj.getName());
        } catch (Exception e) {}
        return result;
    }

    @Override
    public boolean exists(String path, String file) throws IOException {
        boolean exists = true;
        try {
            String id = getFileId(file);
            if (isFile(null, file)) {
                FileItem f = apiClient.getFile(id);
                if(f == null) exists = false;
            } else {
                    FolderItem f = apiClient.getFolder(id);
                    if (f == null) exists = false;
            }
        } catch (Exception ex) {
            throw translateException(ex);
        }
        return exists;
    }

    @Override
    public String resolveSymlink(String path) throws IOException {
        String result;
        try {
            String id = getFileId(path);
            if (isFile(null, path)) {
                FileItem f = apiClient.getFile(id);
                result = f.getDownloadUrl();
            } else {
                FolderItem f = apiClient.getFolder(id);
                result = f.getFolderLink();
            }
        } catch (Exception ex) {
            throw translateException(ex);
        }
        return result;
    }

    @Override
    public String getServerKey(String parameters) throws IOException {
        return null;
    }

    @Override
    public String getAuthToken(String folder) throws IOException {
        String result = null;
        try {
            User user = apiClient.getUser();
            if(user != null) {
                result = user.getFirstName() + " " + user.getLastName();
                if(Strings.isNullOrEmpty(result.trim())) result = user.getEmail();
            }
        } catch (Exception ex) {
            throw translateException(ex);
        }
        return result;
    }

    @Override
    public Cursor queryFiles(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IOException {
        // Polls once a second until jobRunning turns false. An interrupt abandons the query and
        // returns null.
        while (jobRunning) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Settings arrive as URI query parameters. Missing boolean flags parse as false.
        String path = uri.getQueryParameter("network_path");
        String baseUri = uri.getQueryParameter("parent_path");
        boolean multiSelect = Boolean.parseBoolean(uri.getQueryParameter("multi_select"));
        String sortBy = uri.getQueryParameter("sort_by");
        boolean asc = Boolean.parseBoolean(uri.getQueryParameter("sort_in_ascending_mode"));
        boolean showHidden = Boolean.parseBoolean(uri.getQueryParameter("show_hidden_files"));
        List<NetworkFile> files = Lists.newArrayList();
        try {
            String parentFolderId = getFileId(path);
            boolean needToAddIdToPath = false;
            // A path without an encoded id, for example one typed by name, is resolved segment by
            // segment.
            if (Strings.isNullOrEmpty(parentFolderId)) {
                needToAddIdToPath = true;
                parentFolderId = resolvePathToId(path);
            }
            if (Strings.isNullOrEmpty(parentFolderId)) {
                throw new IOException("The specified path is invalid.");
            } else if (needToAddIdToPath) {
                // Appends the id to the last segment, so "/Docs/Work/" resolving to id X becomes
                // "/Docs/Work\0X/" and later calls find the id directly.
                if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
                path += '\0';
                path = path.concat(parentFolderId).concat("/");
            }
            boolean showShared = false;
            // The virtual "shared with me" entry is added only when listing the root.
            if (rootFolderId.equals(parentFolderId)) showShared = true;
            boolean isShared = "sharedWithMeFolder".equals(parentFolderId);
            if (!isShared) {
                try {
                    // A probe: fetching the folder and its first subfolder page shows whether the
                    // id is still valid.
                    apiClient.getFolder(parentFolderId);
                    apiClient.listSubfolders(parentFolderId, 0);
                } catch(Exception e) {
                    Log.e("ForShared", Strings.nullToEmpty(e.getMessage()), e);
                    // Only an ApiException with a status other than 404 is rethrown. A 404, or any
                    // other exception type, falls back to listing the root.
                    if (e instanceof ApiException && ((ApiException) e).getStatusCode() != 404) {
                        throw e;
                    }
                    // fall back to the root folder
                    parentFolderId = rootFolderId;
                    path = "/";
                    baseUri = "/";
                }
                int limit = 100;
                int offset = 0;
                List<FolderItem> subfolders;
                do {
                    subfolders = apiClient.listSubfolders(parentFolderId, offset);
                    for (FolderItem o : subfolders) {
                        // Entries get baseUri as their parent, and the shared flag follows the
                        // marker in the path.
                        NetworkFile f = toNetworkFile(o, baseUri, path.contains("sharedWithMeFolder"));
                        files.add(f);
                    }
                    offset += limit;
                } while (subfolders != null && subfolders.size() == limit);
                limit = 100;
                offset = 0;
                List<FileItem> posts;
                do {
                    posts = apiClient.listFiles(parentFolderId, offset);
                    for (FileItem post : posts) {
                        NetworkFile f = toNetworkFile(post, baseUri, path.contains("sharedWithMeFolder"));
                        files.add(f);
                    }
                    offset += limit;
                } while (posts != null && posts.size() == limit);
                if (showShared) {
                    // The name pairs a localized label with the marker id after '\0', so opening
                    // it yields "sharedWithMeFolder" from getFileId. It is read-only, has zero
                    // date and size, and is flagged shared.
                    String sfmId = context.getString(R.string.shared_with_me);
                    sfmId = sfmId + '\0' + "sharedWithMeFolder";
                    NetworkFile f = new NetworkFile(sfmId, baseUri, false);
                    f.setPermissions("R-");
                    f.setDate(0);
                    f.setSize(0);
                    f.setHasLink(0);
                    f.setShared(true);
                    files.add(f);
                }
            } else {
                // Shares are listed in one call with no paging, and each item is fetched one by
                // one and marked shared.
                List<Share> shares = apiClient.listShares();
                for (Share o : shares) {
                    String id = o.getContentId();
                    FileItem file;
                    FolderItem folder;
                    if (o.getType().equals("file")) {
                        file = apiClient.getFile(id);
                        NetworkFile f = toNetworkFile(file, baseUri, true);
                        files.add(f);
                    } else {
                        folder = apiClient.getFolder(id);
                        NetworkFile f = toNetworkFile(folder, baseUri, true);
                        files.add(f);
                    }
                }
            }
            // Sorting happens after all pages are collected, so the folders-first order from
            // paging is not kept.
            FileSorter.sort(files, sortBy, asc);
            Log.d("ForSync", "Files listed count = " + files.size());
            return buildCursor(files, projection, multiSelect, path, baseUri, null);
        } catch (Exception ex) {
            // On failure the cursor still carries the items gathered so far, along with the
            // translated exception.
            return buildCursor(files, projection, multiSelect, path, baseUri, translateException(ex));
        }
    }

    /**
     * Encodes the item as "name\0id", passes true for files and false for folders to NetworkFile,
     * and gives "RW" only to items owned by the current user. Any other ApiItem type gives null.
     */
    private NetworkFile toNetworkFile(ApiItem obj, String baseUri, boolean isShared) {
        NetworkFile f = null;
        Date dateObj;
        if (obj instanceof FolderItem) {
            FolderItem item = (FolderItem) obj;
            f = new NetworkFile(item.getName() + '\0' + item.getId(), baseUri, false);
            if (!Strings.isNullOrEmpty(item.getModified())) {
                try {
                    // An empty or unparsable timestamp leaves the NetworkFile's date at its
                    // default; the parse error is only printed.
                    dateObj = dateFormat.parse(item.getModified());
                    f.setDate(dateObj.getTime());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            String permissions;
            if (item.getOwnerId().equals(userId)) {
                permissions = "RW";
            } else {
                permissions = "R-";
            }
            f.setPermissions(permissions);
            f.setShared(isShared);
            // Every real item is marked as having a link, which resolveSymlink serves. The virtual
            // shared entry is set to 0.
            f.setHasLink(1);
        } else if (obj instanceof FileItem) {
            FileItem item = (FileItem) obj;
            f = new NetworkFile(item.getName() + '\0' + item.getId(), baseUri, true);
            if (!Strings.isNullOrEmpty(item.getModified())) {
                try {
                    dateObj = dateFormat.parse(item.getModified());
                    f.setDate(dateObj.getTime());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            String permissions;
            if (item.getOwnerId().equals(userId)) {
                permissions = "RW";
            } else {
                permissions = "R-";
            }
            f.setPermissions(permissions);
            // Only files get a size; folders keep the NetworkFile default.
            f.setSize(item.getSize());
            f.setShared(isShared);
            f.setHasLink(1);
        }
        return f;
    }

    // The item id follows the name after a '\0' character
    public String getFileId(String path) {
        String result;
        // A null, empty or "/" path means the root, and gives null if login has not run.
        if (Strings.isNullOrEmpty(path) || path.equals("/")) return rootFolderId;
        // Within the segment from JobExecutor2.baseName, the text after the first '\0' is the id.
        // For example, "report.txt\0F9" gives "F9", and a segment without '\0' gives null.
        String name = JobExecutor2.baseName(path);
        int id = name.indexOf('\0');
        if (id == -1) {
            result = null;
        } else {
            result = name.substring(id+1, name.length());
        }
        return result;
    }

    /**
     * Looks up a folder id by names, case-insensitively, starting at the root. Only the first
     * subfolder page (offset 0) of each folder is searched. It returns the first match at the
     * deepest level, or null when any segment has no match.
     */
    private String resolvePathToId(String path) throws IOException {
        String result = null;
        try {
            // One leading and one trailing slash are removed, so "/Docs/Work/" splits into "Docs"
            // and "Work".
            if (path.startsWith("/")) path = path.substring(1, path.length());
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String[] folderNames = path.split("/");
            List<String> fileIds = Lists.newArrayList();
            // Every root subfolder whose name matches is kept, so folders with the same name are
            // all followed at the next level.
            List<FolderItem> entries = apiClient.listSubfolders(rootFolderId, 0);
            for (FolderItem o : entries) {
                if (o.getName().equalsIgnoreCase(folderNames[0])) {
                    fileIds.add(o.getId());
                }
            }
            // Returns null when the first segment has no match.
            if (fileIds.size() == 0) return result;
            if (fileIds.size() > 0 && folderNames.length == 1) {
                result = fileIds.get(0);
            } else {
                // Each level searches the children of every candidate from the level above, and
                // stops with null as soon as a level finds nothing.
                for (int i = 1; i < folderNames.length; i ++) {
                    if (fileIds.size() > 0) {
                        List<String> temp = findChildIds(fileIds, folderNames[i]);
                        if (temp.size() == 0) {
                            return result;
                        }
                        fileIds = temp;
                    }
                }
                result = fileIds.get(0);
            }
        } catch (Exception e) {
            throw translateException(e);
        }
        return result;
    }

    /**
     * Collects the ids of subfolders named what, in any letter case, under each parent in where,
     * keeping the parent order. Only each parent's first page of subfolders is read.
     */
    private List<String> findChildIds(List<String> where, String what) throws IOException {
        List<String> ids = Lists.newArrayList();
        try {
            for (String id: where) {
                List<FolderItem> entries = apiClient.listSubfolders(id, 0);
                for (FolderItem o: entries) {
                    if (o.getName().equalsIgnoreCase(what)) {
                        ids.add(o.getId());
                    }
                }
            }
        } catch (Exception e) {
            throw translateException(e);
        }
        return ids;
    }
}

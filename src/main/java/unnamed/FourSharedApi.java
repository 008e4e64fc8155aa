/*
 * Calls the 4shared v1 REST API over HttpURLConnection, signing the API requests, but not the
 * download requests, with OAuth 1 through signpost from the consumer key and secret plus the token
 * pair given to setTokens. Most methods follow one path: build the URL, sign, ask for JSON,
 * compare the status with the expected one, then hand the body to the shared ResponseParser or
 * throw the ApiException that applyToken returns. Writes send a form body and pass the same
 * encoded fields to the signer. Uploads open a session and then send chunks; downloads look the
 * file up first and may follow one redirect by hand.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;

import com.google.common.base.Strings;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

public class FourSharedApi {

    /**
     * Fixed at construction; every consumer built by createConsumer uses them.
     */
    private String consumerKey;
    private String consumerSecret;
    /**
     * Null until setTokens; createConsumer reads them at each request, so new tokens apply from
     * the next call on.
     */
    private String token;
    private String tokenSecret;
    /**
     * One parser serves every request; all parsed results and error bodies go through it.
     */
    private ResponseParser parser;

    public FourSharedApi(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        parser = new ResponseParser();
    }

    public void setTokens(String token, String secret) {
        this.token = token;
        this.tokenSecret = secret;
    }

    /**
     * A new consumer per request keeps parameters set with setAdditionalParameters in one call
     * from reaching the signature of another.
     */
    public OAuthConsumer createConsumer() {
        OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
        consumer.setTokenWithSecret(token, tokenSecret);
        return consumer;
    }

    /**
     * Get a user
     *
     * @return a User
     */
    public User getUser() throws IOException, OAuthCommunicationException, OAuthExpectationFailedException,
            OAuthMessageSignerException, JSONException, ApiException {
        URL url;
        HttpURLConnection conn = null;

        try {
            url = new URL("https://api.4shared.com/v1/user");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            OAuthConsumer consumer = createConsumer();
            // Signing adds the Authorization header to the request, so it has to happen before
            // connect; the Accept header set afterwards is not part of an OAuth 1 signature.
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            // Any status but 200 is an error here. If reading the error stream itself throws, the
            // failure is logged and applyToken gets null instead of a body.
            if (code != 200) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                // applyToken receives the status, message and error body, and whatever it returns
                // is what gets thrown.
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            // The body is parsed inside the try, so parsing finishes before finally disconnects
            // the connection.
            return parser.parseUser(conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Get the list of subfolders in the specific folder
     *
     * @param folderId folder ID
     * @param offset offset for paging
     * @return the list of folders
     */
    public List<FolderItem> listSubfolders(String folderId, int offset) throws IOException, OAuthCommunicationException,
            OAuthExpectationFailedException, OAuthMessageSignerException, JSONException, ApiException {
        URL url;
        HttpURLConnection conn = null;

        try {
            // folderId goes into the path as given, without encoding, and offset is the only query
            // parameter; folder abc at offset 20 gives .../folders/abc/children?offset=20.
            StringBuilder urlStr = new StringBuilder("https://api.4shared.com/v1/folders/" + folderId + "/children");
            urlStr.append("?offset=" + offset);
            url = new URL(urlStr.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            OAuthConsumer consumer = createConsumer();
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            if (code != 200) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            return parser.parseFolders(conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Get the list of files in the specific folder
     *
     * @param folderId folder ID
     * @param offset offset for paging
     * @return the list of files
     */
    public List<FileItem> listFiles(String folderId, int offset) throws IOException, OAuthCommunicationException,
            OAuthExpectationFailedException, OAuthMessageSignerException, JSONException, ApiException {
        URL url;
        HttpURLConnection conn = null;

        try {
            // Same URL shape as listSubfolders but ending in /files, so paging works the same way
            // with the offset.
            StringBuilder urlStr = new StringBuilder("https://api.4shared.com/v1/folders/" + folderId + "/files");
            urlStr.append("?offset=" + offset);
            url = new URL(urlStr.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            OAuthConsumer consumer = createConsumer();
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            if (code != 200) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            return parser.parseFiles(conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Get a folder by ID
     *
     * @param folderId folder ID
     * @return a Folder or {@code null}
     */
    public FolderItem getFolder(String folderId) throws IOException, OAuthCommunicationException,
            OAuthExpectationFailedException, OAuthMessageSignerException, JSONException, ApiException {
        URL url;
        HttpURLConnection conn = null;

        try {
            // folderId is placed into the path unencoded, just as in the list calls.
            url = new URL("https://api.4shared.com/v1/folders/" + folderId);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            OAuthConsumer consumer = createConsumer();
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            if (code != 200) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            // Whether null comes back, as the Javadoc allows, is decided by parseFolder.
            return parser.parseFolder(conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Get a file by ID
     *
     * @param fileId file ID
     * @return a File or {@code null}
     */
    public FileItem getFile(String fileId) throws IOException, OAuthCommunicationException, OAuthExpectationFailedException,
            OAuthMessageSignerException, JSONException, ApiException {
        URL url;
        HttpURLConnection conn = null;

        try {
            // fileId goes into the path unencoded; the same URL serves rename and delete with PUT
            // and DELETE.
            url = new URL("https://api.4shared.com/v1/files/" + fileId);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            OAuthConsumer consumer = createConsumer();
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            if (code != 200) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            // openDownloadStream and uploadFile both call this method, so its exceptions reach
            // their callers too.
            return parser.parseFile(conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Rename a folder
     *
     * @param folderId folder ID
     * @param name new name
     * @return a Folder as updated
     */
    public FolderItem renameFolder(String folderId, String name) throws IOException, OAuthCommunicationException,
            OAuthExpectationFailedException, OAuthMessageSignerException, JSONException, ApiException {
        // The form body is written only after signing, and the signer does not read it from the
        // connection, so the same field is also passed through setAdditionalParameters to be
        // covered by the signature.
        String urlParams = "name=" + urlEncode(name);
        URL url = new URL("https://api.4shared.com/v1/folders/" + folderId);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("PUT");

        HttpParameters params = new HttpParameters();
        // The value is already percent-encoded, so the signed parameter and the body text carry
        // the same characters.
        params.put("name", urlEncode(name));

        OAuthConsumer consumer = createConsumer();
        consumer.setAdditionalParameters(params);
        consumer.sign(conn);

        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // Opening the output stream commits the request headers, which is why Accept and
        // Content-Type are set just above it.
        OutputStream os = conn.getOutputStream();
        Writer writer = new OutputStreamWriter(os, "UTF-8");
        writer.write(urlParams);
        writer.close();
        os.close();

        // Asking for the code after the writer is closed makes the connection finish sending the
        // body and read the reply.
        int code = conn.getResponseCode();
        String message = conn.getResponseMessage();

        // A rename succeeds only with 200, and the reply body is parsed as the updated folder.
        if (code == 200) {
            return parser.parseFolder(conn.getInputStream());
        } else {
            InputStream errorStream = null;
            try {
                errorStream = conn.getErrorStream();
            } catch (Exception e) {
                Log.e("ForSync", e.getMessage());
            }
            throw parser.applyToken(new ApiException(code, message), errorStream);
        }
    }

    /**
     * Rename a file
     *
     * @param fileId file ID
     * @param name new name
     * @return a File as updated
     */
    public FileItem renameFile(String fileId, String name) throws IOException, OAuthCommunicationException,
            OAuthExpectationFailedException, OAuthMessageSignerException, JSONException, ApiException {
        String urlParams = "name=" + urlEncode(name);
        URL url = new URL("https://api.4shared.com/v1/files/" + fileId);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("PUT");

        HttpParameters params = new HttpParameters();
        params.put("name", urlEncode(name));

        OAuthConsumer consumer = createConsumer();
        consumer.setAdditionalParameters(params);
        consumer.sign(conn);

        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream os = conn.getOutputStream();
        Writer writer = new OutputStreamWriter(os, "UTF-8");
        writer.write(urlParams);
        writer.close();
        os.close();

        int code = conn.getResponseCode();
        String message = conn.getResponseMessage();

        // As in renameFolder, only 200 counts and the reply is the updated file.
        if (code == 200) {
            return parser.parseFile(conn.getInputStream());
        } else {
            InputStream errorStream = null;
            try {
                errorStream = conn.getErrorStream();
            } catch (Exception e) {
                Log.e("ForSync", e.getMessage());
            }
            throw parser.applyToken(new ApiException(code, message), errorStream);
        }
    }

    /**
     * Delete a file
     *
     *@param fileId file id
     *@return true if the file is succesfully deleted
     */
    public boolean deleteFile(String fileId) throws IOException, OAuthCommunicationException, OAuthExpectationFailedException,
            OAuthMessageSignerException, ApiException, JSONException {
        URL url;
        HttpURLConnection conn = null;

        try {
            url = new URL("https://api.4shared.com/v1/files/" + fileId);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("DELETE");

            OAuthConsumer consumer = createConsumer();
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            // A delete succeeds only with 204; even a 200 is thrown as an ApiException.
            if (code != 204) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            // The only return, so the method yields true or throws; it never returns false.
            return true;

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Delete a folder
     *
     *@param folderId folder id
     *@return true if the folder is successfully deleted
     */
    public boolean deleteFolder(String folderId) throws IOException, OAuthCommunicationException, OAuthExpectationFailedException,
            OAuthMessageSignerException, ApiException, JSONException {
        URL url;
        HttpURLConnection conn = null;

        try {
            url = new URL("https://api.4shared.com/v1/folders/" + folderId);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("DELETE");

            OAuthConsumer consumer = createConsumer();
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            // deleteFolder mirrors deleteFile, with the folders path and the same 204 rule.
            if (code != 204) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            return true;

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Create a folder
     *
     *@param parentFolderId parent folder id
     *@param name name of the new folder
     *@return the folder object representing the created folder
     */
    public FolderItem createFolder(String parentFolderId, String name) throws IOException, OAuthCommunicationException,
            OAuthExpectationFailedException, OAuthMessageSignerException, JSONException, ApiException {
        // Both fields are URL-encoded into the body and given to the signer in the same encoded
        // form, e.g. parent p1 and name my docs give folderId=p1&name=my%20docs.
        String urlParams = "folderId=" + urlEncode(parentFolderId) + "&name=" + urlEncode(name);
        URL url = new URL("https://api.4shared.com/v1/folders");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        HttpParameters params = new HttpParameters();
        params.put("folderId", urlEncode(parentFolderId));
        params.put("name", urlEncode(name));

        OAuthConsumer consumer = createConsumer();
        consumer.setAdditionalParameters(params);
        consumer.sign(conn);

        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream os = conn.getOutputStream();
        Writer writer = new OutputStreamWriter(os, "UTF-8");
        writer.write(urlParams);
        writer.close();
        os.close();

        int code = conn.getResponseCode();
        String message = conn.getResponseMessage();

        // Creation is expected to answer 200, not 201, and the reply is parsed as the new folder.
        if (code == 200) {
            return parser.parseFolder(conn.getInputStream());
        } else {
            InputStream errorStream = null;
            try {
                errorStream = conn.getErrorStream();
            } catch (Exception e) {
                Log.e("ForSync", e.getMessage());
            }
            throw parser.applyToken(new ApiException(code, message), errorStream);
        }
    }

    /**
     * Open a file for downloading
     *
     * @param fileId file ID
     * @param offset offset within a file
     * @param end end offset within a file (exclusive)
     * @return a file download stream
     */
    public InputStream openDownloadStream(String fileId, long offset, long end)
            throws JSONException, OAuthExpectationFailedException, OAuthCommunicationException,
            OAuthMessageSignerException, IOException, ApiException {
        // The download URL comes from the file's metadata, so an unknown file fails here with the
        // ApiException from getFile.
        FileItem file = getFile(fileId);

        InputStream downloadStream = null;

        // Without a download URL no request is made and null is returned.
        if (!Strings.isNullOrEmpty(file.getDownloadUrl())) {
            URL url = new URL(file.getDownloadUrl());
            // The download URL is requested without an OAuth signature.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            int code;
            String message;
            InputStream errorStream;

            conn.setRequestMethod("GET");
            // Redirects the connection follows on its own never reach the code below; the
            // 301/302/303 branch handles those it hands back, such as a switch between http and
            // https.
            conn.setInstanceFollowRedirects(true);

            conn.setRequestProperty("Accept", "application/json");
            // The same Range as after a redirect below.
            if (end > 0) {
                // When end is 0 or less no Range is sent and offset is ignored, so the whole file
                // comes back.
                conn.setRequestProperty("Range", "bytes=" + offset + "-" + (end - 1));
            }
            conn.connect();

            code = conn.getResponseCode();
            message = conn.getResponseMessage();

            // 206 is the reply to the Range; a 200 is the whole file.
            if (code == 200 || code == 206) { // Ok
                // The stream is returned open and the connection is not disconnected, so the
                // caller must read and close it.
                downloadStream = conn.getInputStream();
            } else if (code == 302 || code == 301 || code == 303) { // Redirect
                // The storage server's Set-Cookie is copied into the Cookie header of the
                // follow-up request, so the session carries over to the Location target.
                String sessionFromStorageServer = conn.getHeaderField("Set-Cookie");

                // Location is read as an absolute URL, and only one redirect is followed by hand.
                URL url2 = new URL(conn.getHeaderField("Location"));
                conn.disconnect();
                conn = (HttpURLConnection) url2.openConnection();

                conn.setRequestProperty("Cookie", sessionFromStorageServer);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "application/json");

                // Range is sent only when an end is given. end is exclusive, so offset 100 and end
                // 200 ask for "bytes=100-199". An end of 0 (a whole-file download) fetches the
                // whole file.
                if (end > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-" + (end - 1));
                }

                conn.connect();
                // Only the status code is read after the redirect; the message from the first
                // reply is not updated.
                code = conn.getResponseCode();

                if (code == 200 || code == 206) {
                    downloadStream = conn.getInputStream();
                } else {
                    // A failed follow-up closes the connection and the method returns null rather
                    // than throwing.
                    conn.disconnect();
                }
            } else {
                errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                // Any other status on the first request is thrown through applyToken.
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }
        }

        // Null when the file has no download URL or the redirected request did not answer 200 or
        // 206.
        return downloadStream;
    }

    /**
     * Uploads in two steps: createUploadSession returns a file whose id names the upload target,
     * then the stream is sent in chunks of at most 10 MiB, each POSTed with its Content-Range. A
     * 308 asks for the next chunk and a 201 ends the upload with a fresh getFile. A fileSize of 0
     * sends no chunk and returns null, as does a null session or a loop that ends without 201.
     */
    public FileItem uploadFile(String parentFolderId, String fileName, long fileSize, InputStream inputStream) throws JSONException,
            OAuthExpectationFailedException, OAuthCommunicationException, OAuthMessageSignerException, IOException, ApiException {
        // 10 * 1024 * 1024 = 10485760 bytes per chunk at most.
        final int BUFFER_SIZE = 10 * 1024 * 1024; // 10 MB chunks
        FileItem fileCreated;
        long written = 0;
        long readedFromStream = 0;

        fileCreated = createUploadSession(parentFolderId, fileName, fileSize);

        if (fileCreated != null) {
            String fileId = fileCreated.getId();

            while (written < fileSize) {
                // The chunk is the rest of the file capped at BUFFER_SIZE, so a 25 MiB file goes
                // as 10, 10 and 5 MiB; the cast is safe since the value never exceeds BUFFER_SIZE.
                int bufferSize = (int) (fileSize - readedFromStream >= BUFFER_SIZE ? BUFFER_SIZE : (fileSize - readedFromStream));
                // A new array per chunk, sized to this chunk, holds at most 10 MiB at a time.
                byte[] chunk = new byte[bufferSize];
                // read until the chunk is full or the stream ends
                int chunkRead = 0;
                while (chunkRead < bufferSize) {
                    int count = inputStream.read(chunk, chunkRead, bufferSize - chunkRead);
                    if (count < 0) {
                        break;
                    }
                    chunkRead += count;
                }
                // readedFromStream advances by the bytes actually read, and the range end below is
                // taken from it.
                readedFromStream += chunkRead;

                HttpURLConnection conn = null;
                URL url = new URL("https://api.4shared.com/v1/upload/" + fileId);
                conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // The chunk array is always bufferSize long, so the body written below matches
                // this length.
                conn.setRequestProperty("Content-Length", "" + bufferSize);
                // Content-Range runs from written to the last byte read; for a 25 MiB file
                // (26214400 bytes) the chunks say bytes 0-10485759/26214400, bytes
                // 10485760-20971519/26214400 and bytes 20971520-26214399/26214400.
                conn.setRequestProperty("Content-Range", "bytes " + written + "-" + (readedFromStream - 1) + "/" + fileSize);

                OAuthConsumer consumer = createConsumer();
                // Only the URL and headers are signed; the binary body is not form data and adds
                // no parameters to the signature.
                consumer.sign(conn);

                OutputStream os = conn.getOutputStream();
                os.write(chunk);
                os.flush();
                os.close();

                int code = conn.getResponseCode();
                String message = conn.getResponseMessage();

                // written grows by a full BUFFER_SIZE even after a shorter last chunk; it only
                // serves as the next range start and the loop bound, and after the last chunk it
                // reaches at least fileSize.
                written += BUFFER_SIZE;

                // 308 means the server expects more; if the loop condition fails first, the method
                // falls through to return null.
                if (code == 308) {
                    continue;
                }

                if (code == 201) {
                    // The upload's final metadata is fetched again by id rather than parsed from
                    // the 201 reply.
                    return getFile(fileId);
                }

                InputStream errorStream = null;

                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }

                // Any status other than 308 or 201 ends the upload with a thrown ApiException,
                // with no retry.
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

        }
        return null;
    }

    private FileItem createUploadSession(String parentFolderId, String fileName, long fileSize) throws JSONException,
            OAuthExpectationFailedException, OAuthCommunicationException, OAuthMessageSignerException, IOException, ApiException {
        // size is sent as its decimal text, e.g. 26214400; all three fields are encoded the same
        // way for the body and for the signature.
        String urlParams = "name=" + urlEncode(fileName) + "&folderId=" + urlEncode(parentFolderId) + "&size=" + urlEncode("" + fileSize);

        URL url = new URL("https://api.4shared.com/v1/upload");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        HttpParameters params = new HttpParameters();
        params.put("name", urlEncode(fileName));
        params.put("folderId", urlEncode(parentFolderId));
        params.put("size", urlEncode("" + fileSize));

        OAuthConsumer consumer = createConsumer();
        consumer.setAdditionalParameters(params);
        consumer.sign(conn);

        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream os = conn.getOutputStream();
        Writer writer = new OutputStreamWriter(os, "UTF-8");
        writer.write(urlParams);
        writer.close();
        os.close();

        int code = conn.getResponseCode();
        String message = conn.getResponseMessage();

        // The session must answer 200; its body is parsed as the FileItem whose id uploadFile then
        // uses.
        if (code != 200) {
            InputStream errorStream = null;
            try {
                errorStream = conn.getErrorStream();
            } catch (Exception e) {
                Log.e("ForSync", e.getMessage());
            }
            throw parser.applyToken(new ApiException(code, message), errorStream);
        }

        return parser.parseFile(conn.getInputStream());
    }

    /**
     * Get the list of shares
     *
     * @return list of shares
     */
    public List<Share> listShares() throws IOException, OAuthCommunicationException, OAuthExpectationFailedException,
            OAuthMessageSignerException, JSONException, ApiException {
        URL url;
        HttpURLConnection conn = null;

        try {
            // Same GET pattern as getUser, with the reply parsed as a list of shares.
            url = new URL("https://api.4shared.com/v1/user/shares");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            OAuthConsumer consumer = createConsumer();
            consumer.sign(conn);

            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            if (code != 200) {
                InputStream errorStream = null;
                try {
                    errorStream = conn.getErrorStream();
                } catch (Exception e) {
                    Log.e("ForSync", e.getMessage());
                }
                throw parser.applyToken(new ApiException(code, message), errorStream);
            }

            return parser.parseShares(conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * URLEncoder uses form encoding, which turns a space into +; replacing it with %20 turns "my
     * file" into "my%20file". A null param throws NullPointerException from URLEncoder.
     */
    private String urlEncode(String param) throws UnsupportedEncodingException {
        return URLEncoder.encode(param, "UTF-8").replaceAll("\\+", "%20");
    }

}

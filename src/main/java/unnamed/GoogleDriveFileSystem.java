/*
 * Fills in the Drive-specific parts of RestCloudSession against the Drive REST API v3: item and
 * content URLs, mapping JSON replies to Item, paged listing, resumable upload, and the write and
 * share operations. The four-argument call and uploadContent retry once after an HTTP 401, but
 * only when refreshTokens obtains a new access token. refreshTokens stores that token on network
 * and persists it through NetworkStore. The static methods serve sign-in before a session exists:
 * the web code flow and the device-account credential.
 */
package unnamed;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Google Drive session over the Drive REST API v3. A web sign-in stores an access and a refresh
 * token; a sign-in with a device account stores the access token and the account name, with which a
 * new token is asked from the account manager when the old one has expired.
 */
public class GoogleDriveFileSystem extends RestCloudSession {

    private static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
    private static final String REDIRECT_URI = "http://localhost";
    static final String SCOPE = "https://www.googleapis.com/auth/drive";
    private static final String AUTH_URL = "https://accounts.google.com/o/oauth2/auth";
    private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
    private static final String API_URL = "https://www.googleapis.com/drive/v3/";
    private static final String UPLOAD_URL = "https://www.googleapis.com/upload/drive/v3/files";
    /**
     * Drive marks a folder only by this MIME type; toItem compares against it and createFolder
     * sets it.
     */
    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    /**
     * The same field list is requested for listings and single-item lookups, so toItem always sees
     * the same keys.
     */
    private static final String FIELDS = "id,name,mimeType,size,modifiedTime,capabilities/canEdit";

    public GoogleDriveFileSystem(ExecutionThread thread, Context context, NetworkSettings settings) {
        super(thread, context, settings);
    }

    /** Credential of a Google account on the device; a null name only serves the account picker. */
    public static DriveAccountCredential buildCredential(Context context, String accountName) {
        return new DriveAccountCredential(context, accountName, SCOPE);
    }

    /** The consent page of the web sign-in; it redirects to http://localhost?code=... */
    public static String getAuthorizationUrl() {
        // access_type=offline with approval_prompt=force asks for a refresh token on every code
        // exchange. Each parameter value is URL-encoded.
        return AUTH_URL + "?response_type=code&access_type=offline&approval_prompt=force"
                + "&client_id=" + encode(CLIENT_ID)
                + "&redirect_uri=" + encode(REDIRECT_URI)
                + "&scope=" + encode(SCOPE);
    }

    /** Trades the code of the web sign-in for an access and a refresh token. */
    public static DriveCredential exchangeCodeForCredential(String code) throws IOException {
        JSONObject reply = postToken("code=" + encode(code)
                + "&client_id=" + encode(CLIENT_ID)
                + "&client_secret=" + encode(CLIENT_SECRET)
                + "&redirect_uri=" + encode(REDIRECT_URI)
                + "&grant_type=authorization_code");
        // Because optString is given a null default, a token absent from the reply, such as a
        // missing refresh_token, comes back as null.
        return new DriveCredential(reply.optString("access_token", null), reply.optString("refresh_token", null));
    }

    /**
     * Posts a form to the token endpoint and parses the JSON reply, with no 401 retry. Any reply
     * code other than 200 becomes an IOException whose text carries the code and, if present, the
     * error body.
     */
    private static JSONObject postToken(String form) throws IOException {
        HttpURLConnection conn = postForm(TOKEN_URL, form);
        try {
            if (conn.getResponseCode() != 200) {
                InputStream err = conn.getErrorStream();
                throw new IOException(errorPrefix + "Bad or expired access token., with reply code: "
                        + conn.getResponseCode() + " " + (err == null ? "" : readText(err)));
            }
            return readJson(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Tries the stored refresh token first, then a device account whose user name contains "@";
     * with neither it returns false. Every failure, including an empty token, returns false rather
     * than throwing, so callers fall back to their normal status check.
     */
    @Override
    protected boolean refreshTokens() throws IOException {
        String token;
        if (!Strings.isNullOrEmpty(network.getRefreshToken())) {
            try {
                token = postToken("refresh_token=" + encode(network.getRefreshToken())
                        + "&client_id=" + encode(CLIENT_ID)
                        + "&client_secret=" + encode(CLIENT_SECRET)
                        + "&grant_type=refresh_token").optString("access_token", null);
            } catch (IOException e) {
                return false;
            }
        } else if (!Strings.isNullOrEmpty(network.getUserName()) && network.getUserName().contains("@")) {
            DriveAccountCredential credential = buildCredential(context, network.getUserName());
            // The expired token is invalidated first so the account manager cannot hand the same
            // cached token back.
            credential.invalidateToken(network.getAccessToken());
            try {
                token = credential.getToken();
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
        if (Strings.isNullOrEmpty(token)) {
            return false;
        }
        // The new token is set on the settings object and persisted, so later requests and later
        // sessions use it.
        network.setAccessToken(token);
        NetworkStore.update(context, network);
        return true;
    }

    @Override
    protected String rootId() {
        return "root";
    }

    /**
     * Missing fields fall back to defaults: size becomes 0, which is what folders get since they
     * carry none, writable becomes true when capabilities is absent, and id and name become empty
     * strings.
     */
    @Override
    protected Item toItem(JSONObject json) {
        Item item = new Item();
        item.id = json.optString("id");
        item.name = json.optString("name");
        item.folder = FOLDER_TYPE.equals(json.optString("mimeType"));
        item.size = json.optLong("size", 0);
        JSONObject capabilities = json.optJSONObject("capabilities");
        item.writable = capabilities == null || capabilities.optBoolean("canEdit", true);
        String modified = json.optString("modifiedTime", "");
        if (!modified.isEmpty()) {
            try {
                // The pattern stops at the seconds, and DateFormat.parse ignores any text after
                // its match, so fractional seconds are dropped; the time is read as UTC.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                item.date = format.parse(modified).getTime();
            } catch (ParseException e) {
                // the date stays unset
            }
        }
        return item;
    }

    /**
     * Collects the children of folderId that are not in the trash, following nextPageToken until
     * none is returned. Pages hold up to 1000 items, so 2500 children take three requests.
     */
    @Override
    protected List<Item> listFolder(String folderId) throws IOException {
        List<Item> items = Lists.newArrayList();
        String pageToken = null;
        do {
            String url = API_URL + "files?pageSize=1000&fields=" + encode("nextPageToken,files(" + FIELDS + ")")
                    + "&q=" + encode("'" + folderId + "' in parents and trashed = false")
                    + (pageToken == null ? "" : "&pageToken=" + encode(pageToken));
            JSONObject reply = call("GET", url, null);
            JSONArray files = reply.optJSONArray("files");
            if (files != null) {
                for (int i = 0; i < files.length(); i++) {
                    items.add(toItem(files.optJSONObject(i)));
                }
            }
            pageToken = reply.optString("nextPageToken", null);
        } while (!Strings.isNullOrEmpty(pageToken));
        return items;
    }

    @Override
    protected String itemUrl(String id) {
        return API_URL + "files/" + encode(id) + "?fields=" + encode(FIELDS);
    }

    @Override
    protected String contentUrl(String id) {
        return API_URL + "files/" + encode(id) + "?alt=media";
    }

    /** Resumable upload: the metadata opens a session, the content goes to the URL it returns. */
    @Override
    protected void uploadContent(String parentId, String name, InputStream in, long length) throws IOException {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("name", name);
            metadata.put("parents", new JSONArray().put(parentId));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Phase one posts the metadata until a session URL comes back. A 401 on the first attempt,
        // followed by a successful refresh, retries on a new connection. A missing Location header
        // throws. The input stream is not read in this phase, so a retry here loses no content.
        String location = null;
        for (int attempt = 0; location == null; attempt++) {
            HttpURLConnection conn = open("POST", UPLOAD_URL + "?uploadType=resumable");
            try {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Declares the total size up front; length must equal the number of bytes in
                // yields, because phase two streams exactly that many.
                conn.setRequestProperty("X-Upload-Content-Length", String.valueOf(length));
                OutputStream os = conn.getOutputStream();
                os.write(metadata.toString().getBytes("UTF-8"));
                os.close();
                if (conn.getResponseCode() == 401 && attempt == 0 && refreshTokens()) {
                    continue;
                }
                checkStatus(conn);
                location = conn.getHeaderField("Location");
                if (location == null) {
                    throw new IOException(errorPrefix + "Connection error occured.");
                }
            } finally {
                conn.disconnect();
            }
        }
        // Phase two streams the content to the session URL once, with no 401 retry.
        HttpURLConnection conn = open("PUT", location);
        try {
            conn.setDoOutput(true);
            // Fixed-length streaming sends the bytes as they are written instead of buffering the
            // whole body in memory.
            conn.setFixedLengthStreamingMode(length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = conn.getOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.close();
            checkStatus(conn);
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected String createFolder(String parentId, String name) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("mimeType", FOLDER_TYPE);
            body.put("parents", new JSONArray().put(parentId));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // fields=id limits the reply to the new folder's id; optString returns "" if the id is
        // absent.
        return call("POST", API_URL + "files?fields=id", body).optString("id");
    }

    /** HttpURLConnection has no PATCH, so it goes as a POST with the method override header. */
    @Override
    protected void renameItem(Item item, String newName) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("name", newName);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The override header makes the server treat this POST as a PATCH, which changes only the
        // name.
        call("POST", API_URL + "files/" + encode(item.id) + "?fields=id", body, "PATCH");
    }

    /**
     * Sends body as JSON and returns the parsed reply. The loop runs at most twice: after a 401 on
     * the first attempt and a successful refreshTokens, it opens a new connection and writes the
     * body again. A second 401 is left to checkStatus.
     */
    private JSONObject call(String method, String url, JSONObject body, String override) throws IOException {
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = open(method, url);
            try {
                conn.setRequestProperty("X-HTTP-Method-Override", override);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.toString().getBytes("UTF-8"));
                os.close();
                if (conn.getResponseCode() == 401 && attempt == 0 && refreshTokens()) {
                    continue;
                }
                checkStatus(conn);
                return readJson(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        }
    }

    /** Deleting a folder deletes its content as well. */
    @Override
    protected void deleteItem(Item item) throws IOException {
        call("DELETE", API_URL + "files/" + encode(item.id), null);
    }

    /** Lets anyone with the link read the item and returns its web link. */
    @Override
    protected String shareLink(Item item) throws IOException {
        JSONObject permission = new JSONObject();
        try {
            permission.put("role", "reader");
            permission.put("type", "anyone");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The permission is created first, so the link fetched next already opens for anyone. A
        // missing webViewLink yields null.
        call("POST", API_URL + "files/" + encode(item.id) + "/permissions", permission);
        return call("GET", API_URL + "files/" + encode(item.id) + "?fields=webViewLink", null).optString("webViewLink", null);
    }

    /**
     * Prefers the display name and falls back to the email address when the name is blank. Returns
     * "" when the reply has no user.
     */
    @Override
    protected String accountName() throws IOException {
        JSONObject user = call("GET", API_URL + "about?fields=user", null).optJSONObject("user");
        if (user == null) {
            return "";
        }
        String name = user.optString("displayName", "");
        return name.trim().isEmpty() ? user.optString("emailAddress", "") : name;
    }
}

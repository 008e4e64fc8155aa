/*
 * Implements the Box side of RestCloudSession: it supplies URLs, item parsing, paged listing,
 * multipart upload, folder creation, rename, delete, share links, the account name and token
 * refresh, and the inherited call and open methods do the requests. Sign-in runs in order:
 * getAuthorizeUrl gives the page, the caller extracts the returned code, and fetchOAuthToken
 * trades it for tokens. Later, refreshTokens renews the access token on the shared network record
 * and saves it through NetworkStore. Every item id carries its type prefix, and restPath turns
 * that prefix into the REST path segment.
 */
package unnamed;

import android.content.Context;

import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Box session over the Box content API 2.0; the tokens of the sign-in and their refresh come as the
 * Box SDK's BoxOAuthToken, fetched with HttpURLConnection (the SDK's own HTTP client, Apache
 * HttpClient 4.2, cannot run beside the platform's older copy of it). Files and folders have ids of their own kinds, so an item id here is "folder.ID" or "file.ID".
 */
public class BoxNetwork extends RestCloudSession {

    /**
     * Client credentials sent in the authorize URL, the code exchange and every refresh request.
     */
    private static final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
    /**
     * The same redirect value goes into the authorize URL and the code exchange; the code arrives
     * as its query parameter.
     */
    private static final String REDIRECT_URI = "http://localhost";
    private static final String AUTHORIZE_URL = "https://app.box.com/api/oauth2/authorize";
    private static final String TOKEN_URL = "https://app.box.com/api/oauth2/token";
    private static final String API_URL = "https://api.box.com/2.0/";
    private static final String UPLOAD_URL = "https://upload.box.com/api/2.0/files/content";
    /**
     * The item fields asked for on listing and lookup; toItem reads only these.
     */
    private static final String FIELDS = "id,type,name,size,modified_at,permissions";

    public BoxNetwork(ExecutionThread thread, Context context, NetworkSettings settings) {
        super(thread, context, settings);
    }

    /** Posts the form to the token endpoint; the reply's fields make the token. */
    private static BoxOAuthToken postToken(String form) throws BoxRestException, BoxServerException {
        // IOException is wrapped in BoxRestException, so callers see only the Box exception types.
        try {
            HttpURLConnection conn = postForm(TOKEN_URL, form);
            try {
                // Any status other than 200 becomes a BoxServerException that carries the error
                // body text, or "" when the connection has none, plus the status code.
                if (conn.getResponseCode() != 200) {
                    InputStream err = conn.getErrorStream();
                    throw new BoxServerException(err == null ? "" : readText(err), conn.getResponseCode());
                }
                JSONObject reply = readJson(conn.getInputStream());
                // Every reply key is copied into a plain map because BoxOAuthToken is built from
                // one. opt keeps each raw JSON value unconverted.
                Map<String, Object> fields = new HashMap<String, Object>();
                for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, reply.opt(key));
                }
                return new BoxOAuthToken(fields);
            } finally {
                // Disconnecting in finally frees the connection on success, on a bad status and on
                // a read failure.
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new BoxRestException(e);
        }
    }

    /** The Box sign-in page; it redirects to http://localhost?code=... */
    public static String getAuthorizeUrl() {
        // Eight random bytes become a 16-character hex state value. The mask matters: byte -1 with
        // & 0xFF prints "ff", while without it the sign-extended int would print "ffffffff".
        byte[] state = new byte[8];
        new SecureRandom().nextBytes(state);
        StringBuilder hex = new StringBuilder();
        for (byte b : state) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return AUTHORIZE_URL + "?response_type=code&client_id=" + encode(CLIENT_ID)
                + "&redirect_uri=" + encode(REDIRECT_URI) + "&state=" + hex;
    }

    /** Trades the code of the sign-in for the access and refresh token. */
    public static BoxOAuthToken fetchOAuthToken(String code)
            throws BoxRestException, BoxServerException, AuthFatalFailureException {
        // A form-encoded body in which every value passes through encode.
        return postToken("grant_type=authorization_code&code=" + encode(code) + "&client_id=" + encode(CLIENT_ID)
                + "&client_secret=" + encode(CLIENT_SECRET) + "&redirect_uri=" + encode(REDIRECT_URI));
    }

    /** "folder.5" becomes "folders/5", "file.7" becomes "files/7". */
    private static String restPath(String id) {
        // The id must contain a dot; otherwise indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int dot = id.indexOf('.');
        return id.substring(0, dot) + "s/" + id.substring(dot + 1);
    }

    @Override
    protected boolean refreshTokens() throws IOException {
        // Without a stored refresh token nothing can be renewed, so this reports false without a
        // request.
        if (Strings.isNullOrEmpty(network.getRefreshToken())) {
            return false;
        }
        try {
            BoxOAuthToken token = postToken("grant_type=refresh_token&refresh_token=" + encode(network.getRefreshToken())
                    + "&client_id=" + encode(CLIENT_ID) + "&client_secret=" + encode(CLIENT_SECRET));
            // A reply without an access token counts as a failed refresh and leaves the stored
            // tokens unchanged.
            if (token == null || Strings.isNullOrEmpty(token.getAccessToken())) {
                return false;
            }
            network.setAccessToken(token.getAccessToken());
            // The old refresh token is kept when the reply carries no new one.
            if (!Strings.isNullOrEmpty(token.getRefreshToken())) {
                network.setRefreshToken(token.getRefreshToken());
            }
            // Saving the updated record keeps the new tokens for later sessions.
            NetworkStore.update(context, network);
            return true;
        } catch (BoxRestException e) {
            return false;
        } catch (BoxServerException e) {
            return false;
        }
    }

    @Override
    protected String rootId() {
        // Box gives the root folder id 0, so the root is "folder.0".
        return "folder.0";
    }

    @Override
    protected Item toItem(JSONObject json) {
        Item item = new Item();
        // Any type other than "folder" is treated as a file.
        item.folder = "folder".equals(json.optString("type"));
        item.id = (item.folder ? "folder." : "file.") + json.optString("id");
        item.name = json.optString("name");
        item.size = json.optLong("size", 0);
        JSONObject permissions = json.optJSONObject("permissions");
        // The item counts as writable when permissions are absent, or when can_rename is absent or
        // true.
        item.writable = permissions == null || permissions.optBoolean("can_rename", true);
        String modified = json.optString("modified_at", "");
        // Nineteen characters is the length of "yyyy-MM-ddTHH:mm:ss"; anything shorter is not
        // parsed.
        if (modified.length() >= 19) {
            try {
                // "2012-12-12T10:53:43-08:00": the offset loses its colon for the Z pattern
                String text = modified.length() > 22 && modified.charAt(modified.length() - 3) == ':'
                        ? modified.substring(0, modified.length() - 3) + modified.substring(modified.length() - 2)
                        : modified;
                // Z requires an offset, so a 19-character value without one throws ParseException
                // here and the date stays unset. For example, "...-08:00" becomes "...-0800"
                // before parsing.
                item.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(text).getTime();
            } catch (ParseException e) {
                // the date stays unset
            }
        }
        return item;
    }

    @Override
    protected List<Item> listFolder(String folderId) throws IOException {
        // Fetches pages of up to 1000 entries, advancing the offset by the number of entries each
        // page returned.
        List<Item> items = Lists.newArrayList();
        int offset = 0;
        int total;
        do {
            JSONObject reply = call("GET", API_URL + restPath(folderId) + "/items?limit=1000&offset=" + offset
                    + "&fields=" + encode(FIELDS), null);
            JSONArray entries = reply.optJSONArray("entries");
            // A missing entries array counts as an empty page.
            int count = entries == null ? 0 : entries.length();
            for (int i = 0; i < count; i++) {
                JSONObject entry = entries.optJSONObject(i);
                String type = entry.optString("type");
                // Entries of other types are skipped, but they still count toward the offset, so
                // the next page starts where the server expects.
                if ("folder".equals(type) || "file".equals(type)) {
                    items.add(toItem(entry));
                }
            }
            total = reply.optInt("total_count", 0);
            offset += count;
            // An empty page ends the loop even if total_count claims more, which prevents an
            // endless loop. For example, total_count 2500 gives requests at offsets 0, 1000 and
            // 2000, and the loop ends at 2500.
            if (count == 0) {
                break;
            }
        } while (offset < total);
        return items;
    }

    @Override
    protected String itemUrl(String id) {
        // Looks up a single item with the same field set as listing, so toItem can read it.
        return API_URL + restPath(id) + "?fields=" + encode(FIELDS);
    }

    @Override
    protected String contentUrl(String id) {
        return API_URL + restPath(id) + "/content";
    }

    /** Multipart upload: the "attributes" part names the file and its folder, then the content. */
    @Override
    protected void uploadContent(String parentId, String name, InputStream in, long length) throws IOException {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("name", name);
            // The prefix is stripped from the parent id, so "folder.5" becomes "5" in the Box
            // body.
            attributes.put("parent", new JSONObject().put("id", parentId.substring(parentId.indexOf('.') + 1)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The boundary comes from the current time in milliseconds.
        String boundary = "----cloud" + System.currentTimeMillis();
        byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"attributes\"\r\n\r\n"
                + attributes + "\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name.replace("\"", "%22") + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        HttpURLConnection conn = open("POST", UPLOAD_URL);
        try {
            conn.setDoOutput(true);
            // The declared length is head plus content plus tail. The stream must deliver exactly
            // length bytes, or HttpURLConnection fails the request.
            conn.setFixedLengthStreamingMode(head.length + length + tail.length);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream os = conn.getOutputStream();
            os.write(head);
            // Copies the content in 64 KiB chunks until the stream ends.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.write(tail);
            // Closing the stream finishes the body before the response status is read.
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
            // The parent id is stripped of its prefix here too.
            body.put("parent", new JSONObject().put("id", parentId.substring(parentId.indexOf('.') + 1)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The new folder's raw id gets the "folder." prefix so it matches the id scheme.
        return "folder." + call("POST", API_URL + "folders", body).optString("id");
    }

    @Override
    protected void renameItem(Item item, String newName) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("name", newName);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // A PUT body holding only the name renames the item in place.
        call("PUT", API_URL + restPath(item.id), body);
    }

    @Override
    protected void deleteItem(Item item) throws IOException {
        // recursive=true lets a non-empty folder be deleted together with its contents; files get
        // no parameter.
        call("DELETE", API_URL + restPath(item.id) + (item.folder ? "?recursive=true" : ""), null);
    }

    /** Opens the item to anyone with its link and returns that link. */
    @Override
    protected String shareLink(Item item) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("shared_link", new JSONObject().put("access", "open"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // fields=shared_link makes the reply carry the link object; the result is null when it or
        // its url is missing.
        JSONObject link = call("PUT", API_URL + restPath(item.id) + "?fields=shared_link", body).optJSONObject("shared_link");
        return link == null ? null : link.optString("url", null);
    }

    @Override
    protected String accountName() throws IOException {
        JSONObject user = call("GET", API_URL + "users/me", null);
        String name = user.optString("name", "");
        // Falls back to the login when the name is blank or only whitespace.
        return name.trim().isEmpty() ? user.optString("login", "") : name;
    }
}

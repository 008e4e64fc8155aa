// Replacement for the Box content API 2.0 and Box's OAuth 2 pages, over the folder of CloudServer.
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** app.box.com/api/oauth2/..., api.box.com/2.0/... and upload.box.com/api/2.0/files/content. */
class BoxService extends CloudServer.Service {

    @Override
    void handle(CloudServer.Call call) throws IOException {
        String path = call.path;
        if (path.equals("/api/oauth2/authorize")) {
            server.authorize(call);
            return;
        }
        if (path.equals("/api/oauth2/token")) {
            server.tokenEndpoint(call);
            return;
        }
        if (!server.bearer(call)) {
            call.send(401, null, new byte[0]);
            return;
        }
        if (path.equals("/api/2.0/files/content")) {
            upload(call);
            return;
        }
        String[] parts = path.replaceFirst("^/2\\.0/", "").split("/");
        if (parts[0].equals("users")) {
            call.json(200, CloudServer.Call.json("type", "user", "id", "1", "name", server.root.getName(),
                    "login", server.root.getName() + "@localhost"));
            return;
        }
        if (parts[0].equals("folders") && parts.length == 1) {
            JSONObject body = call.jsonBody();
            File parent = byId(body.optJSONObject("parent").optString("id"));
            File folder = parent == null ? null : new File(parent, body.optString("name"));
            if (folder == null || !parent.isDirectory()) {
                notFound(call);
            } else if (!folder.mkdir()) {
                call.json(409, CloudServer.Call.json("type", "error", "status", 409, "code", "item_name_in_use"));
            } else {
                call.json(201, item(folder));
            }
            return;
        }
        File file = parts.length > 1 ? byId(parts[1]) : null;
        if (file == null || !file.exists() || file.isDirectory() != parts[0].equals("folders")) {
            notFound(call);
        } else if (parts.length > 2 && parts[2].equals("items")) {
            JSONArray entries = new JSONArray();
            for (File child : file.listFiles()) {
                entries.put(item(child));
            }
            call.json(200, CloudServer.Call.json("total_count", entries.length(), "entries", entries,
                    "offset", 0, "limit", entries.length()));
        } else if (parts.length > 2 && parts[2].equals("content")) {
            call.file(file);
        } else if (call.method.equals("DELETE")) {
            CloudServer.delete(file);
            call.send(204, null, new byte[0]);
        } else if (call.method.equals("PUT")) {
            JSONObject body = call.jsonBody();
            JSONObject item;
            if (body.has("name")) {
                File renamed = new File(file.getParentFile(), body.optString("name"));
                if (renamed.exists() || !file.renameTo(renamed)) {
                    call.json(409, CloudServer.Call.json("type", "error", "status", 409, "code", "item_name_in_use"));
                    return;
                }
                file = renamed;
            }
            item = item(file);
            if (body.has("shared_link")) {
                String key = server.token();
                server.keys.put(key, file);
                try {
                    item.put("shared_link", CloudServer.Call.json("url", "https://app.box.com/s/" + key, "access", "open"));
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
            }
            call.json(200, item);
        } else {
            call.json(200, item(file));
        }
    }

    /** Multipart form: "attributes" (name and parent id), then "file" with the content. */
    private void upload(CloudServer.Call call) throws IOException {
        String type = String.valueOf(call.header("Content-Type"));
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes("UTF-8");
        byte[] body = call.bytes();
        JSONObject attributes = null;
        File file = null;
        int start = indexOf(body, Arrays.copyOfRange(boundary, 2, boundary.length), 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
            int end = indexOf(body, boundary, headersEnd);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, "UTF-8");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (headers.contains("name=\"attributes\"")) {
                try {
                    attributes = new JSONObject(new String(content, "UTF-8"));
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
            } else if (headers.contains("name=\"file\"") && attributes != null) {
                File parent = byId(attributes.optJSONObject("parent").optString("id"));
                if (parent == null || !parent.isDirectory()) {
                    notFound(call);
                    return;
                }
                file = new File(parent, attributes.optString("name"));
                if (file.exists()) {
                    call.json(409, CloudServer.Call.json("type", "error", "status", 409, "code", "item_name_in_use"));
                    return;
                }
                CloudServer.write(file, 0, new ByteArrayInputStream(content));
            }
            start = end + 2;
        }
        if (file == null) {
            call.json(400, CloudServer.Call.json("type", "error", "status", 400, "code", "bad_request"));
        } else {
            call.json(201, CloudServer.Call.json("total_count", 1, "entries", new JSONArray().put(item(file))));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private File byId(String id) throws IOException {
        return "0".equals(id) ? server.root : id == null ? null : server.byId(id);
    }

    private static void notFound(CloudServer.Call call) throws IOException {
        call.json(404, CloudServer.Call.json("type", "error", "status", 404, "code", "not_found"));
    }

    private JSONObject item(File file) {
        String id = server.id(file);
        return CloudServer.Call.json("type", file.isDirectory() ? "folder" : "file", "id", id == null ? "0" : id,
                "name", file.getName(), "size", file.isDirectory() ? 0 : file.length(),
                "modified_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(file.lastModified())),
                "permissions", CloudServer.Call.json("can_rename", file.canWrite()));
    }
}

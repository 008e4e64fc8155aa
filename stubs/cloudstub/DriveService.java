// Replacement for the Google Drive REST API v3 and Google's OAuth 2 pages, over the folder of CloudServer.
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** accounts.google.com/o/oauth2/... and www.googleapis.com/drive/v3/..., /upload/drive/v3/files. */
class DriveService extends CloudServer.Service {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String FILES = "/drive/v3/files";

    @Override
    void handle(CloudServer.Call call) throws IOException {
        String path = call.path;
        if (path.equals("/o/oauth2/auth")) {
            server.authorize(call);
            return;
        }
        if (path.equals("/o/oauth2/token")) {
            server.tokenEndpoint(call);
            return;
        }
        if (!server.bearer(call)) {
            call.json(401, CloudServer.Call.json("error", CloudServer.Call.json("code", 401, "message", "Invalid Credentials")));
            return;
        }
        if (path.equals("/drive/v3/about")) {
            call.json(200, CloudServer.Call.json("user", CloudServer.Call.json("displayName", server.root.getName(),
                    "emailAddress", server.root.getName() + "@localhost")));
        } else if (path.equals(FILES) && call.method.equals("GET")) {
            Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(String.valueOf(call.query.get("q")));
            File folder = parent.find() ? byId(parent.group(1)) : null;
            if (folder == null || !folder.isDirectory()) {
                notFound(call);
                return;
            }
            JSONArray files = new JSONArray();
            for (File child : folder.listFiles()) {
                files.put(item(child));
            }
            call.json(200, CloudServer.Call.json("files", files));
        } else if (path.equals(FILES) && call.method.equals("POST")) {
            JSONObject body = call.jsonBody();
            File parent = byId(body.optJSONArray("parents").optString(0));
            File folder = parent == null ? null : new File(parent, body.optString("name"));
            if (folder == null || !FOLDER.equals(body.optString("mimeType")) || !folder.mkdir()) {
                call.json(400, CloudServer.Call.json("error", CloudServer.Call.json("code", 400, "message", "Cannot create")));
            } else {
                call.json(200, item(folder));
            }
        } else if (path.startsWith(FILES + "/")) {
            String[] parts = path.substring(FILES.length() + 1).split("/");
            File file = byId(parts[0]);
            String method = call.header("X-HTTP-Method-Override") != null ? call.header("X-HTTP-Method-Override") : call.method;
            if (file == null || !file.exists()) {
                notFound(call);
            } else if (parts.length > 1 && parts[1].equals("permissions")) {
                call.json(200, CloudServer.Call.json("kind", "drive#permission", "type", "anyone", "role", "reader"));
            } else if (method.equals("DELETE")) {
                CloudServer.delete(file);
                call.send(204, null, new byte[0]);
            } else if (method.equals("PATCH")) {
                File renamed = new File(file.getParentFile(), call.jsonBody().optString("name"));
                if (renamed.exists() || !file.renameTo(renamed)) {
                    call.json(409, CloudServer.Call.json("error", CloudServer.Call.json("code", 409, "message", "Exists")));
                } else {
                    call.json(200, item(renamed));
                }
            } else if ("media".equals(call.query.get("alt"))) {
                call.file(file);
            } else {
                call.json(200, item(file));
            }
        } else if (path.equals("/upload" + FILES) && call.method.equals("POST")) {
            JSONObject body = call.jsonBody();
            File parent = byId(body.optJSONArray("parents").optString(0));
            if (parent == null || !parent.isDirectory()) {
                notFound(call);
                return;
            }
            String key = server.token();
            server.keys.put(key, new File(parent, body.optString("name")));
            call.exchange.getResponseHeaders().set("Location",
                    "https://www.googleapis.com/upload" + FILES + "?uploadType=resumable&upload_id=" + key);
            call.send(200, null, new byte[0]);
        } else if (path.equals("/upload" + FILES) && call.method.equals("PUT")) {
            File file = server.keys.remove(call.query.get("upload_id"));
            if (file == null) {
                notFound(call);
            } else {
                CloudServer.write(file, 0, call.body());
                call.json(200, item(file));
            }
        } else {
            notFound(call);
        }
    }

    private File byId(String id) throws IOException {
        return "root".equals(id) ? server.root : id == null ? null : server.byId(id);
    }

    private static void notFound(CloudServer.Call call) throws IOException {
        call.json(404, CloudServer.Call.json("error", CloudServer.Call.json("code", 404, "message", "File not found")));
    }

    private JSONObject item(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = server.id(file);
        return CloudServer.Call.json("id", id, "name", file.getName(),
                "mimeType", file.isDirectory() ? FOLDER : "application/octet-stream",
                "size", String.valueOf(file.isDirectory() ? 0 : file.length()),
                "modifiedTime", format.format(new Date(file.lastModified())),
                "capabilities", CloudServer.Call.json("canEdit", file.canWrite()),
                "webViewLink", "https://drive.google.com/file/d/" + id + "/view");
    }
}

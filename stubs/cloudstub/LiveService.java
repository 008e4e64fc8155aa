// Replacement for the Live Connect API v5.0 (OneDrive) and the Live sign-in pages, over the folder of CloudServer.
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** login.live.com/oauth20_*.srf and apis.live.net/v5.0/...; "me/skydrive" is the folder. */
class LiveService extends CloudServer.Service {

    private static final String ROOT = "me/skydrive";

    @Override
    void handle(CloudServer.Call call) throws IOException {
        String path = call.path;
        if (path.equals("/oauth20_authorize.srf")) {
            server.authorize(call);
            return;
        }
        if (path.equals("/oauth20_token.srf")) {
            server.tokenEndpoint(call);
            return;
        }
        if (!server.bearer(call)) {
            error(call, 401, "request_token_invalid", "The access token isn't valid.");
            return;
        }
        path = path.replaceFirst("^/v5\\.0/", "");
        if (path.equals("me")) {
            // This stub gives the fixed id "1" whoever signs in, while the real Live Connect
            // service returns the signed-in account's own id.
            call.json(200, CloudServer.Call.json("id", "1", "name", server.root.getName()));
            return;
        }
        if (path.equals(ROOT + "/shared")) {
            // This is always an empty list here, while the real service lists the items shared
            // with the user.
            call.json(200, CloudServer.Call.json("data", new JSONArray()));
            return;
        }
        String id = path.startsWith(ROOT) ? ROOT : path.split("/")[0];
        String[] rest = path.substring(id.length()).replaceFirst("^/", "").split("/", 2);
        File file = byId(id);
        if (file == null || !file.exists()) {
            error(call, 404, "resource_not_found", "The resource could not be found.");
        } else if (rest[0].equals("files") && rest.length > 1) {
            // upload into the folder
            File target = new File(file, rest[1]);
            if (target.exists() && !"true".equals(call.query.get("overwrite"))) {
                error(call, 400, "resource_already_exists", "The resource already exists.");
            } else {
                CloudServer.write(target, 0, call.body());
                call.json(201, CloudServer.Call.json("id", id(target), "name", target.getName(), "source",
                        "https://apis.live.net/v5.0/" + id(target) + "/content"));
            }
        } else if (rest[0].equals("files")) {
            JSONArray data = new JSONArray();
            for (File child : file.listFiles()) {
                data.put(item(child));
            }
            call.json(200, CloudServer.Call.json("data", data));
        } else if (rest[0].equals("content")) {
            call.file(file);
        } else if (rest[0].equals("shared_read_link")) {
            String key = server.token();
            server.keys.put(key, file);
            // The link carries a fresh key mapped to the file in server.keys, not a real OneDrive
            // resource id.
            call.json(200, CloudServer.Call.json("link", "https://onedrive.live.com/redir?resid=" + key));
        } else if (call.method.equals("DELETE")) {
            CloudServer.delete(file);
            call.send(204, null, new byte[0]);
        } else if (call.method.equals("POST")) {
            File folder = new File(file, call.jsonBody().optString("name"));
            if (!folder.mkdir()) {
                error(call, 400, "resource_already_exists", "The resource already exists.");
            } else {
                call.json(201, item(folder));
            }
        } else if (call.method.equals("PUT")) {
            File renamed = new File(file.getParentFile(), call.jsonBody().optString("name"));
            if (renamed.exists() || !file.renameTo(renamed)) {
                error(call, 400, "resource_already_exists", "The resource already exists.");
            } else {
                call.json(200, item(renamed));
            }
        } else {
            call.json(200, item(file));
        }
    }

    private static void error(CloudServer.Call call, int status, String code, String message) throws IOException {
        call.json(status, CloudServer.Call.json("error", CloudServer.Call.json("code", code, "message", message)));
    }

    /** "folder.ID" or "file.ID"; the folder itself is "me/skydrive". */
    private String id(File file) {
        String id = server.id(file);
        return id == null ? ROOT : (file.isDirectory() ? "folder." : "file.") + id;
    }

    private File byId(String id) throws IOException {
        if (id.equals(ROOT)) {
            return server.root;
        }
        int dot = id.indexOf('.');
        return dot < 0 ? null : server.byId(id.substring(dot + 1));
    }

    private JSONObject item(File file) {
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(file.lastModified()));
        return CloudServer.Call.json("id", id(file), "name", file.getName(), "type", file.isDirectory() ? "folder" : "file",
                "size", file.isDirectory() ? 0 : file.length(), "client_updated_time", time, "updated_time", time,
                "is_embeddable", file.canWrite(), "parent_id", file.equals(server.root) ? null : id(file.getParentFile()));
    }
}

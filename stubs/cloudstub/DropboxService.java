// Replacement for the Dropbox REST API v1 and its sign-in page, over the folder of CloudServer.
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** www.dropbox.com/1/connect, api.dropbox.com/1/... and api-content.dropbox.com/1/... */
class DropboxService extends CloudServer.Service {

    private static final String ROOT = "/dropbox";

    @Override
    void handle(CloudServer.Call call) throws IOException {
        String path = call.path;
        if (path.equals("/1/connect")) {
            // the sign-in page hands the token to the app's callback
            String token = server.token();
            server.tokens.add(token);
            // Redirects straight to the app's callback with a fresh token and uid 1, showing no
            // sign-in or authorization page, whereas Dropbox shows that page before it calls the
            // app back.
            call.redirect("db-" + call.query.get("k") + "://1/connect?oauth_token=oauth2%3A&oauth_token_secret=" + token
                    + "&uid=1&state=" + CloudServer.Call.encode(String.valueOf(call.query.get("state"))));
            return;
        }
        if (path.startsWith("/1/view/")) {
            // a media or share link: the key stands for the file, no token needed
            String key = path.substring(8).split("/")[0];
            File file = server.keys.get(key);
            if (file == null || !file.isFile()) {
                call.json(404, CloudServer.Call.json("error", "Link not found"));
            } else {
                call.file(file);
            }
            return;
        }
        if (!server.bearer(call)) {
            call.json(401, CloudServer.Call.json("error", "Invalid or expired access token"));
            return;
        }
        if (path.equals("/1/account/info")) {
            // Gives only a display name, taken from the served folder's name, and uid 1, whereas
            // Dropbox's account info also carries fields such as the e-mail and quota_info.
            call.json(200, CloudServer.Call.json("display_name", server.root.getName(), "uid", 1));
        } else if (path.startsWith("/1/metadata" + ROOT)) {
            File file = file(path.substring(11 + ROOT.length()));
            if (file == null || !file.exists()) {
                notFound(call);
            } else {
                call.json(200, entry(file, "true".equals(call.query.get("list"))));
            }
        } else if (path.equals("/1/fileops/move")) {
            File from = file(call.query.get("from_path"));
            File to = file(call.query.get("to_path"));
            if (from == null || !from.exists() || to == null) {
                notFound(call);
            } else if (to.exists() && !to.equals(from) || !from.renameTo(to)) {
                call.json(403, CloudServer.Call.json("error", "A file already exists at " + call.query.get("to_path")));
            } else {
                call.json(200, entry(to, false));
            }
        } else if (path.equals("/1/fileops/delete")) {
            File file = file(call.query.get("path"));
            if (file == null || !file.exists() || file.equals(server.root)) {
                notFound(call);
            } else {
                JSONObject entry = entry(file, false);
                CloudServer.delete(file);
                call.json(200, entry);
            }
        } else if (path.equals("/1/fileops/create_folder")) {
            File file = file(call.query.get("path"));
            if (file == null || !file.getParentFile().isDirectory()) {
                notFound(call);
            } else if (file.exists() || !file.mkdir()) {
                call.json(403, CloudServer.Call.json("error", "A folder already exists at " + call.query.get("path")));
            } else {
                call.json(200, entry(file, false));
            }
        } else if (path.startsWith("/1/files" + ROOT)) {
            File file = file(path.substring(8 + ROOT.length()));
            if (file == null || !file.isFile()) {
                notFound(call);
            } else {
                call.file(file);
            }
        } else if (path.startsWith("/1/files_put" + ROOT)) {
            File file = file(path.substring(12 + ROOT.length()));
            if (file == null || !file.getParentFile().isDirectory() || file.isDirectory()) {
                notFound(call);
            } else {
                CloudServer.write(file, 0, call.body());
                call.json(200, entry(file, false));
            }
        } else if (path.equals("/1/chunked_upload")) {
            // the chunks gather in a file of their own until the commit names the target
            String id = call.query.get("upload_id");
            File part = id == null ? File.createTempFile("chunked", ".part") : server.keys.get(id);
            long offset = call.query.containsKey("offset") ? Long.parseLong(call.query.get("offset")) : 0;
            if (part == null || offset != part.length()) {
                call.json(400, CloudServer.Call.json("error", "Bad upload_id or offset"));
                return;
            }
            id = id == null ? server.token() : id;
            server.keys.put(id, part);
            CloudServer.write(part, offset, call.body());
            call.json(200, CloudServer.Call.json("upload_id", id, "offset", part.length()));
        } else if (path.startsWith("/1/commit_chunked_upload" + ROOT)) {
            File part = server.keys.remove(String.valueOf(call.query.get("upload_id")));
            File file = file(path.substring(24 + ROOT.length()));
            if (part == null || file == null || !file.getParentFile().isDirectory() || file.isDirectory()) {
                notFound(call);
            } else {
                InputStream in = new FileInputStream(part);
                try {
                    CloudServer.write(file, 0, in);
                } finally {
                    in.close();
                    part.delete();
                }
                call.json(200, entry(file, false));
            }
        } else if (path.startsWith("/1/media" + ROOT) || path.startsWith("/1/shares" + ROOT)) {
            File file = file(path.substring(path.indexOf(ROOT) + ROOT.length()));
            if (file == null || !file.exists()) {
                notFound(call);
            } else {
                String key = server.token();
                server.keys.put(key, file);
                // The reply holds only the url, whereas Dropbox's media and shares replies also
                // give an expires time.
                call.json(200, CloudServer.Call.json("url", "https://api-content.dropbox.com/1/view/" + key + "/"
                        + CloudServer.Call.encode(file.getName())));
            }
        } else {
            call.json(404, CloudServer.Call.json("error", "Unknown call " + path));
        }
    }

    private File file(String path) throws IOException {
        return path == null ? null : server.file(path);
    }

    private static void notFound(CloudServer.Call call) throws IOException {
        call.json(404, CloudServer.Call.json("error", "Path not found"));
    }

    /** The metadata of a file or folder; a folder listed with its children in "contents". */
    private JSONObject entry(File file, boolean list) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject entry = CloudServer.Call.json("path", "/" + server.relative(file), "is_dir", file.isDirectory(),
                "bytes", file.isDirectory() ? 0 : file.length(), "modified", format.format(new Date(file.lastModified())),
                "rev", Long.toHexString(file.lastModified()));
        File[] children = file.listFiles();
        if (list && children != null) {
            JSONArray contents = new JSONArray();
            for (File child : children) {
                contents.put(entry(child, false));
            }
            try {
                entry.put("contents", contents);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return entry;
    }
}

// Replacement for the 4shared REST API v1 and its OAuth 1.0a pages, over the folder of CloudServer.
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** api.4shared.com/v1/oauth/... and api.4shared.com/v1/...; the user's root folder is the folder. */
class FourSharedService extends CloudServer.Service {

    private static final String ROOT = "root";
    /** Request tokens handed out, with their callback. */
    private final Map<String, String> requests = new HashMap<String, String>();
    /** Upload sessions: the size each file is to reach. */
    private final Map<File, Long> uploads = new HashMap<File, Long>();

    @Override
    void handle(CloudServer.Call call) throws IOException {
        String path = call.path.replaceFirst("^/v1/", "");
        // The OAuth parameters are only parsed and never verified. A real OAuth 1.0a provider
        // checks oauth_signature, the consumer key, the timestamp and the nonce, but this stub
        // checks none of them, so a request passes on the token value alone.
        Map<String, String> oauth = oauth(call);
        if (path.equals("oauth/initiate")) {
            String token = server.token();
            requests.put(token, oauth.get("oauth_callback"));
            // The token secret issued here is not stored, so no later request is checked against
            // it, unlike a real OAuth 1.0a provider, which ties each secret to its token.
            call.send(200, "application/x-www-form-urlencoded", ("oauth_token=" + token + "&oauth_token_secret="
                    + server.token() + "&oauth_callback_confirmed=true").getBytes("UTF-8"));
        } else if (path.equals("oauth/authorize")) {
            String token = call.query.get("oauth_token");
            String callback = requests.get(token);
            if (callback == null) {
                call.text(400, "unknown request token");
            } else {
                String verifier = server.token();
                server.codes.put(verifier, token);
                call.redirect(callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            }
        } else if (path.equals("oauth/token")) {
            String token = oauth.get("oauth_token");
            if (token == null || !token.equals(server.codes.remove(oauth.get("oauth_verifier")))) {
                call.text(401, "oauth_problem=token_rejected");
            } else {
                requests.remove(token);
                String access = server.token();
                server.tokens.add(access);
                call.send(200, "application/x-www-form-urlencoded",
                        ("oauth_token=" + access + "&oauth_token_secret=" + server.token()).getBytes("UTF-8"));
            }
        } else if (path.startsWith("download/")) {
            // the download link of a file: no signature needed
            File file = byId(path.substring(9));
            if (file == null || !file.isFile()) {
                notFound(call);
            } else {
                call.file(file);
            }
        } else if (!server.tokens.contains(oauth.get("oauth_token"))) {
            call.json(401, CloudServer.Call.json("code", "auth.0300", "message", "Bad or expired access token"));
        } else {
            api(call, path.split("/"));
        }
    }

    private void api(CloudServer.Call call, String[] parts) throws IOException {
        String method = call.method;
        if (parts[0].equals("user")) {
            if (parts.length > 1) {
                call.json(200, CloudServer.Call.json("shares", new JSONArray()));
            } else {
                // The name and email are built from the folder name, and uploadSizeLimit is the
                // usable space of the disk holding the folder. The real service reports the
                // account's own details and limit.
                call.json(200, CloudServer.Call.json("id", owner(), "firstName", server.root.getName(), "lastName", "",
                        "email", server.root.getName() + "@localhost", "rootFolderId", ROOT,
                        "uploadSizeLimit", server.root.getUsableSpace()));
            }
        } else if (parts[0].equals("upload") && parts.length == 1) {
            Map<String, String> form = call.form();
            File parent = byId(form.get("folderId"));
            File file = parent == null ? null : new File(parent, form.get("name"));
            if (file == null || !parent.isDirectory()) {
                notFound(call);
            } else if (file.exists()) {
                call.json(409, CloudServer.Call.json("code", "upload.0201", "message", "File exists"));
            } else {
                file.createNewFile();
                uploads.put(file, Long.parseLong(form.get("size")));
                call.json(200, item(file));
            }
        } else if (parts[0].equals("upload")) {
            File file = byId(parts[1]);
            Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(call.header("Content-Range")));
            if (file == null || !uploads.containsKey(file) || !range.matches()) {
                notFound(call);
            } else {
                CloudServer.write(file, Long.parseLong(range.group(1)), call.body());
                if (file.length() < uploads.get(file)) {
                    call.send(308, null, new byte[0]);
                } else {
                    uploads.remove(file);
                    call.json(201, item(file));
                }
            }
        } else if (parts[0].equals("folders") && parts.length == 1) {
            Map<String, String> form = call.form();
            File parent = byId(form.get("folderId"));
            File folder = parent == null ? null : new File(parent, form.get("name"));
            if (folder == null || !parent.isDirectory()) {
                notFound(call);
            } else if (!folder.mkdir()) {
                call.json(409, CloudServer.Call.json("code", "folder.0202", "message", "Folder exists"));
            } else {
                call.json(200, item(folder));
            }
        } else {
            File file = parts.length > 1 ? byId(parts[1]) : null;
            if (file == null || !file.exists() || file.isDirectory() != parts[0].equals("folders")) {
                notFound(call);
            } else if (parts.length > 2) {
                // children or files of a folder
                JSONArray items = new JSONArray();
                for (File child : file.listFiles()) {
                    if (child.isDirectory() == parts[2].equals("children")) {
                        items.put(item(child));
                    }
                }
                call.json(200, CloudServer.Call.json(parts[2].equals("children") ? "folders" : "files", items));
            } else if (method.equals("DELETE")) {
                CloudServer.delete(file);
                call.send(204, null, new byte[0]);
            } else if (method.equals("PUT")) {
                File renamed = new File(file.getParentFile(), call.form().get("name"));
                if (renamed.exists() || !file.renameTo(renamed)) {
                    call.json(409, CloudServer.Call.json("code", "item.0201", "message", "Name in use"));
                } else {
                    call.json(200, item(renamed));
                }
            } else {
                call.json(200, item(file));
            }
        }
    }

    /** The OAuth parameters of the Authorization header. */
    private static Map<String, String> oauth(CloudServer.Call call) {
        Map<String, String> params = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(call.header("Authorization")));
        while (m.find()) {
            params.put(m.group(1), CloudServer.Call.decode(m.group(2)));
        }
        return params;
    }

    private String owner() {
        return "u" + Integer.toHexString(server.root.getName().hashCode());
    }

    private File byId(String id) throws IOException {
        return ROOT.equals(id) ? server.root : id == null ? null : server.byId(id);
    }

    private static void notFound(CloudServer.Call call) throws IOException {
        call.json(404, CloudServer.Call.json("code", "path.0400", "message", "Not found"));
    }

    private JSONObject item(File file) {
        String id = server.id(file);
        id = id == null ? ROOT : id;
        String parent = file.equals(server.root) ? null : server.id(file.getParentFile());
        String modified = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy").format(new Date(file.lastModified()));
        if (file.isDirectory()) {
            return CloudServer.Call.json("id", id, "name", file.getName(), "parentId", parent == null ? ROOT : parent,
                    "ownerId", owner(), "modified", modified, "folderLink", "https://api.4shared.com/v1/folders/" + id);
        }
        return CloudServer.Call.json("id", id, "name", file.getName(), "size", file.length(),
                "parentId", parent == null ? ROOT : parent, "ownerId", owner(), "modified", modified,
                "downloadUrl", "https://api.4shared.com/v1/download/" + id);
    }
}

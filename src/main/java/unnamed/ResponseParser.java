/*
 * Turns JSON response bodies into User, FolderItem, FileItem and Share objects, and copies an
 * error code into an ApiException. The stream overloads read the whole body with readStream, build
 * a JSONObject and pass it to the object-level parser, which copies named keys into setters.
 * Missing keys fall back to empty strings, zero or false. A missing top-level list key such as
 * "folders" makes getJSONArray throw JSONException. Each stream that reaches readStream is closed
 * there.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.collect.Lists;

public class ResponseParser {
    /**
     * Joins the lines without separators, so line breaks in the body are dropped, and decodes with
     * the platform default charset. The finally block closes the stream whether reading succeeds
     * or not. A read failure is printed and rethrown; a close failure is only printed.
     */
    public String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Every field is optional in the body, and absent ones become "" or 0, so an empty object
     * yields a User with blank fields.
     */
    public User parseUser(InputStream is) throws JSONException, IOException {
        JSONObject rootNode = new JSONObject(readStream(is));

        User user = new User();
        user.setId(rootNode.optString("id", ""));
        user.setFirstName(rootNode.optString("firstName", ""));
        user.setLastName(rootNode.optString("lastName", ""));
        user.setDescription(rootNode.optString("description", ""));
        user.setEmail(rootNode.optString("email", ""));
        user.setPlan(rootNode.optString("plan", ""));
        user.setFreeSpace(rootNode.optLong("freeSpace", 0));
        user.setTotalSpace(rootNode.optLong("totalSpace", 0));
        user.setUploadSizeLimit(rootNode.optLong("uploadSizeLimit", 0));
        user.setRootFolderId(rootNode.optString("rootFolderId", ""));
        return user;
    }

    /**
     * Expects an object whose "folders" key holds an array of folder objects, and parses them in
     * array order.
     */
    public List<FolderItem> parseFolders(InputStream is) throws JSONException, IOException {
        JSONObject rootNode = new JSONObject(readStream(is));
        List<FolderItem> items = Lists.newArrayList();
        JSONArray folderNodes = rootNode.getJSONArray("folders");
        for (int i = 0; i < folderNodes.length(); i++) {
            items.add(parseFolder(folderNodes.getJSONObject(i)));
        }

        return items;
    }

    /**
     * The overloads chain from stream to string to JSONObject, so all three give the same result
     * for the same JSON.
     */
    public FolderItem parseFolder(InputStream is) throws JSONException, IOException {
        return parseFolder(readStream(is));
    }

    public FolderItem parseFolder(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        return parseFolder(jsonObject);
    }

    /**
     * Static, so a folder node can be parsed without a parser instance; absent flags become false
     * and absent counts 0.
     */
    public static FolderItem parseFolder(JSONObject folderNode) throws JSONException {
        FolderItem folder = new FolderItem();
        folder.setId(folderNode.optString("id", ""));
        folder.setName(folderNode.optString("name", ""));
        folder.setDescription(folderNode.optString("description", ""));
        folder.setParentId(folderNode.optString("parentId", ""));
        folder.setPath(folderNode.optString("path", ""));
        folder.setModified(folderNode.optString("modified", ""));
        folder.setAccess(folderNode.optString("access", ""));
        folder.setNumChildren(folderNode.optInt("numChildren", 0));
        folder.setNumFiles(folderNode.optInt("numFiles", 0));
        folder.setOwnerId(folderNode.optString("ownerId", ""));
        folder.setPermissions(folderNode.optString("permissions", ""));
        folder.setPasswordProtected(folderNode.optBoolean("passwordProtected", false));
        folder.setFolderLink(folderNode.optString("folderLink", ""));
        folder.setTrashed(folderNode.optBoolean("trashed", false));
        return folder;
    }

    /**
     * Same shape as parseFolders, with the array under "files".
     */
    public List<FileItem> parseFiles(InputStream is) throws JSONException, IOException {
        JSONObject rootNode = new JSONObject(readStream(is));
        List<FileItem> items = Lists.newArrayList();
        JSONArray fileNodes = rootNode.getJSONArray("files");
        for (int i = 0; i < fileNodes.length(); i++) {
            items.add(parseFile(fileNodes.getJSONObject(i)));

        }
        return items;
    }

    public FileItem parseFile(InputStream is) throws JSONException, IOException {
        return parseFile(readStream(is));
    }

    public FileItem parseFile(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        return parseFile(jsonObject);
    }

    /**
     * size is read as a long, so sizes beyond the int range are kept; other absent fields become
     * "".
     */
    public FileItem parseFile(JSONObject fileNode) throws JSONException {
        FileItem file = new FileItem();
        file.setId(fileNode.optString("id", ""));
        file.setName(fileNode.optString("name", ""));
        file.setSize(fileNode.optLong("size", 0));
        file.setType(fileNode.optString("type", ""));
        file.setPath(fileNode.optString("path", ""));
        file.setParentId(fileNode.optString("parentId", ""));
        file.setModified(fileNode.optString("modified", ""));
        file.setOwnerId(fileNode.optString("ownerId", ""));
        file.setDownloadUrl(fileNode.optString("downloadUrl", ""));
        file.setDownloadPage(fileNode.optString("downloadPage", ""));
        file.setMimeType(fileNode.optString("mimeType", ""));
        file.setHash(fileNode.optString("hash", ""));
        file.setMd5(fileNode.optString("md5", ""));
        return file;
    }

    /**
     * Reads the array under "shares" through the static parseShare, one element at a time in
     * order.
     */
    public List<Share> parseShares(InputStream is) throws IOException, JSONException {
        JSONObject rootNode = new JSONObject(readStream(is));
        List<Share> items = Lists.newArrayList();
        JSONArray shareNodes = rootNode.getJSONArray("shares");
        for (int i = 0; i < shareNodes.length(); i++) {
            items.add(parseShare(shareNodes.getJSONObject(i)));

        }
        return items;
    }

    public static Share parseShare(JSONObject shareNode) throws JSONException {
        Share object = new Share();
        object.setId(shareNode.optString("id", ""));
        object.setName(shareNode.optString("name", ""));
        object.setType(shareNode.optString("type", ""));
        object.setCreated(shareNode.optString("created", ""));
        object.setPermissions(shareNode.optString("permissions", ""));
        object.setContentId(shareNode.optString("contentId", ""));
        return object;
    }

    /**
     * Copies the part of the body's "code" after its first dot into ex and returns that same
     * exception. Examples: "a.b" sets "b", and "a.b.c" also sets "b". An empty or dotless code
     * leaves ex unchanged, and so does a null stream.
     */
    public ApiException applyToken(ApiException ex, InputStream is) throws JSONException, IOException {
        if (is != null) {
            JSONObject root = new JSONObject(readStream(is));
            String path = root.optString("code", "");
            // the code has the form "<prefix>.<code>"; a missing or plain code is skipped
            String[] parts = path.split("\\.");
            if (parts.length > 1) {
                ex.setCode(parts[1]);
            }
        }
        return ex;
    }


}

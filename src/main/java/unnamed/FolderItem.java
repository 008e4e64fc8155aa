/*
 * Holds one folder's metadata, with each field bound to a JSON key by Gson's SerializedName, plus
 * getters and setters for some fields. FourSharedApi's getFolder, renameFolder and createFolder
 * return it, and listSubfolders returns a list of it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class FolderItem extends ApiItem {

    /**
     * Every key named here equals its field name, so a field can be renamed in Java without
     * changing the JSON key it maps to.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("parentId")
    public String parentId;
    @SerializedName("path")
    public String path;
    /**
     * Stored as the raw string, with no date parsing.
     */
    @SerializedName("modified")
    public String modified;
    @SerializedName("access")
    public String access;
    /**
     * Integer rather than int, so a count missing from the JSON stays null under Gson and can be
     * told apart from zero; the same holds for numFiles.
     */
    @SerializedName("numChildren")
    public Integer numChildren;
    @SerializedName("numFiles")
    public Integer numFiles;
    @SerializedName("ownerId")
    public String ownerId;
    @SerializedName("permissions")
    public String permissions;
    /**
     * Primitive, so a missing key leaves false, which reads the same as an explicit false; trashed
     * behaves the same way.
     */
    @SerializedName("passwordProtected")
    public boolean passwordProtected;
    @SerializedName("folderLink")
    public String folderLink;
    @SerializedName("trashed")
    public boolean trashed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setNumChildren(Integer numChildren) {
        this.numChildren = numChildren;
    }

    public void setNumFiles(Integer numFiles) {
        this.numFiles = numFiles;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public String getFolderLink() {
        return folderLink;
    }

    public void setFolderLink(String folderLink) {
        this.folderLink = folderLink;
    }

    public void setTrashed(boolean trashed) {
        this.trashed = trashed;
    }

}

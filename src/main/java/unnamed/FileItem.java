/*
 * Holds one file's metadata as public fields with getters and setters; FourSharedApi reads its id
 * to address upload chunks and its download URL to start a download.
 */
package unnamed;

public class FileItem extends ApiItem {

    /**
     * After createUploadSession this id becomes the path segment of every chunk POST and of the
     * final getFile call.
     */
    public String id;
    public String name;
    public String type;
    /**
     * A long, so sizes beyond the int range are held exactly.
     */
    public long size;
    public String mimeType;

    public String parentId;
    public String ownerId;
    public String path;

    public String hash;
    public String md5;
    /**
     * Kept as the raw string; nothing here parses it into a date.
     */
    public String modified;

    /**
     * openDownloadStream makes no request and returns null when this is null or empty.
     */
    public String downloadUrl;
    public String downloadPage;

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

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadPage(String downloadPage) {
        this.downloadPage = downloadPage;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}

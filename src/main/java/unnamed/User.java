/*
 * Holds the account data that ResponseParser.parseUser fills through the setters. The
 * SerializedName keys repeat the JSON names that parseUser reads, so Gson would map an identical
 * body onto the same public fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id")

    public String id;
    @SerializedName("firstName")

    public String firstName;
    @SerializedName("lastName")

    public String lastName;
    @SerializedName("description")

    public String description;
    @SerializedName("email")

    public String email;
    @SerializedName("plan")

    public String plan;
    /**
     * The space figures are longs that parseUser sets to 0 when absent. freeSpace and totalSpace
     * have setters but no getters, so they are read through the public fields.
     */
    @SerializedName("freeSpace")

    public long freeSpace;
    @SerializedName("totalSpace")

    public long totalSpace;
    @SerializedName("uploadSizeLimit")

    public long uploadSizeLimit;
    @SerializedName("rootFolderId")

    public String rootFolderId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getUploadSizeLimit() {
        return uploadSizeLimit;
    }

    public void setUploadSizeLimit(long uploadSizeLimit) {
        this.uploadSizeLimit = uploadSizeLimit;
    }

    public String getRootFolderId() {
        return rootFolderId;
    }

    public void setRootFolderId(String rootFolderId) {
        this.rootFolderId = rootFolderId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }
}

/*
 * Holds one share record that ResponseParser.parseShare fills from JSON, with absent keys stored
 * as empty strings. Only the type and the content id can be read back through getters here.
 */
package unnamed;

public class Share extends ApiItem {
    private String id;
    private String name;
    private String type;
    private String created;
    private String permissions;
    private String contentId;


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}

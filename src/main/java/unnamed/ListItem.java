/*
 * Holds one drawer menu entry: title, path, icon resource id and whether the entry is local,
 * network or URI-based. Title, path, icon and type are fixed at construction. Network type,
 * sub-type and id start at 0 and are set afterwards by the code that builds the entry.
 */
package unnamed;

public class ListItem {
    public enum ItemType
    {
        LOCAL,
        NETWORK,
        URI
    }

    private ItemType type;
    private int networkType;
    private int subType;
    private String title;
    private String path;
    private int icon;
    /**
     * MenuAdapter passes this id to the bookmark and network click callbacks.
     */
    private int id;

    public ListItem(String title, String path, int icon, ItemType type) {
        this.type = type;
        this.title = title;
        this.path = path;
        this.icon = icon;
    }

    public ItemType getType()
    {
        return type;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public void setNetworkType(int networkType)
    {
        this.networkType = networkType;
    }

    public int getSubType()
    {
        return subType;
    }

    public void setSubType(int subType)
    {
        this.subType = subType;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getIcon() {
        return icon;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}

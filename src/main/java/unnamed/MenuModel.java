package unnamed;

/**
 * Contract for a menu that holds list items and network entries.
 */
public interface MenuModel
{
    public int getActiveNetworkId();

    public void addItem(ListItem item);

    public void addNetwork(NetworkSettings network);

    public void removeNetwork(NetworkSettings network);
}

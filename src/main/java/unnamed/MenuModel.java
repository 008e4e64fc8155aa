package unnamed;

/**
 * Contract for a menu that holds list items and network entries.
 */
public interface MenuModel
{
    public int getActiveNetworkId();

    public void openItem(ListItem item);

    public void openNewNetworkSettings(NetworkSettings network);

    public void openNetworkSettings(NetworkSettings network);
}

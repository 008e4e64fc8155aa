package unnamed;

/**
 * Contract the drawer menu uses: the id of the network shown, and opening an entry or the settings
 * of a new or existing network.
 */
public interface MenuModel
{
    public int getActiveNetworkId();

    public void openItem(ListItem item);

    public void openNewNetworkSettings(NetworkSettings network);

    public void openNetworkSettings(NetworkSettings network);
}

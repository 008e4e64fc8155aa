/*
 * Immutable header for one drawer menu group: its title, its icon resource id, and whether entries
 * can be added under it. MenuAdapter uses that last value to show or hide the group's add button.
 */
package unnamed;

public class MenuGroup
{
    private String title;
    private int icon;
    private Modifiability type; // whether the user can modify the entries under this group

    public enum Modifiability
    {
        MODIFABLE,
        UNMODIFABLE
    }


    public MenuGroup(String title, int icon, Modifiability type)
    {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public Modifiability getType()
    {
        return type;
    }

    public int getIcon()
    {
        return icon;
    }
}

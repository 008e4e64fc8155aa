/*
 * Expandable-list adapter for the drawer menu. Groups are MenuGroup headers, and each group's
 * children are ListItem rows held in a parallel list where childItems entry i belongs to groups
 * entry i. Row and header views are recycled, with holders stored as view tags to skip repeated
 * lookups. Button clicks go to the MenuItemListener: the add button on modifiable groups, and a
 * per-row menu button for local items in the second group and for network items. The lists are
 * kept by reference, not copied.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.fragment.MenuFragment;

public class MenuAdapter extends BaseExpandableListAdapter
{
    /**
     * Caches the header's child views so rebinding a recycled header needs no findViewById calls.
     */
    static class GroupViewHolder
    {
        ImageView icon;
        TextView title;
        Button addButton;
    }

    static class ChildViewHolder
    {
        ImageView icon;
        TextView title;
        Button menuButton;
    }

    private List<MenuGroup> groups;
    /**
     * Must have an entry for every group: getChildrenCount(i) reads childItems.get(i), so a
     * shorter list throws IndexOutOfBoundsException.
     */
    private List<List<ListItem>> childItems;
    private Context context;
    private LayoutInflater inflater;
    private MenuFragment.MenuItemListener callback;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public MenuAdapter(Context context, MenuFragment.MenuItemListener callback, List<MenuGroup> groups, List<List<ListItem>> items)
    {
        this.context = context;
        this.callback = callback;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.childItems = items;
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return childItems.get(groupPosition).size();
    }

    public MenuGroup getGroupItem(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    public ListItem getChildItem(int groupPosition, int childPosition)
    {
        return childItems.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so they change when items move, which is why hasStableIds returns
     * false.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // A child id is only unique within its group; children at the same position in two groups
        // share it.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        View v = view;
        final MenuGroup group = getGroupItem(groupPosition);

        if (v == null)
        {
            v = inflater.inflate(R.layout.menu_group, null);
            final GroupViewHolder holder = new GroupViewHolder();
            holder.icon = (ImageView)v.findViewById(R.id.menu_group_img);
            holder.title = (TextView) v.findViewById(R.id.menu_group_title_text);
            holder.addButton = (Button) v.findViewById(R.id.menu_group_add_button);
            v.setTag(holder);
        }

        final GroupViewHolder holder = (GroupViewHolder) v.getTag();

        holder.title.setText(group.getTitle());
        holder.icon.setImageResource(group.getIcon());
        // Visibility is set on every bind, not only at inflation, because a recycled header may
        // come from a group of the other kind. INVISIBLE keeps the button's space, so headers stay
        // aligned.
        holder.addButton.setVisibility(group.getType() == MenuGroup.Modifiability.MODIFABLE ? View.VISIBLE : View.INVISIBLE);
        // Unmodifiable groups leave the listener as it was; their button is invisible, so it
        // receives no clicks.
        if (group.getType() == MenuGroup.Modifiability.MODIFABLE)
        {
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // With no callback, clicks are ignored.
                    if (callback != null)
                    {
                        callback.onAddNetworkClick(view);
                    }
                }
            });
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View v = view;

        if (v == null)
        {
            v = inflater.inflate(R.layout.menu_row, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.menu_row_icon_img);
            holder.title = (TextView) v.findViewById(R.id.menu_row_title_text);
            holder.menuButton = (Button) v.findViewById(R.id.menu_row_menu_button);
            v.setTag(holder);
        }

        // The item is looked up on every bind, so the click listeners below capture the current
        // row's item rather than the one the recycled view showed before.
        final ListItem item = getChildItem(groupPosition, childPosition);
        ChildViewHolder holder = (ChildViewHolder) v.getTag();

        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getIcon());
        // Only local items in the group at position 1 get the bookmark menu, with title, path and
        // id passed to the callback; local items in other groups fall to the hidden-button branch.
        if (item.getType() == ListItem.ItemType.LOCAL && groupPosition == 1)
        {
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (callback != null)
                    {
                        callback.onBookmarkItemClick(view,
                                item.getTitle(),
                                item.getPath(),
                                item.getId());
                    }
                }
            });
        }
        else if (item.getType() == ListItem.ItemType.NETWORK)
        {
            // Network items in any group get a menu that reports only the item's id.
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (callback != null)
                    {
                        callback.onNetworkItemClick(view,
                                item.getId());
                    }
                }
            });
        }
        else
        {
            // The old listener is left on a recycled button, but an invisible button cannot be
            // clicked.
            holder.menuButton.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public int getChildTypeCount()
    {
        // There is a single child layout, so every recycled child view carries a ChildViewHolder
        // tag.
        return 1;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        return 0;
    }

    @Override
    public int getGroupTypeCount()
    {
        // There is a single header layout, so every recycled header carries a GroupViewHolder tag.
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Returning true lets taps on rows reach the list's child click handling.
        return true;
    }
}

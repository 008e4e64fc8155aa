package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.common.collect.Sets;

import java.util.Set;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.IconifiedTextView;

/**
 * {@link android.widget.ListAdapter} managing a list of {@link FileSystemEntry}, presenting
 * them as list items with icon, name, size and lastmodified fields. Also supports multiselect mode,
 * including list items highlighting and checkbox presentation.
 */
public class FileListAdapter extends ArrayAdapter<FileSystemEntry> {

    /** {@link MimeTypeRegistry} instance used to obtain appropriate icon resource IDs */
    private final MimeTypeRegistry iconResolver;

    /** set of selected items (checked in multiselect mode) */
    private final Set<FileSystemEntry> selectedItems = Sets.newHashSet();

    /** multiselect mode flag */
    private boolean multiselectMode;

    /**
     * Creates a new FileListAdapter instance for the given context.
     * @param context the context (can be the
     * {@link android.app.Application Application},
     * {@link android.app.Activity Activity},
     * {@link android.app.Service Service} that
     * is associated with ths adapter)
     */
    public FileListAdapter(final Context context) {
        // Resource id 0 is passed because getView builds its own item views rather than inflating
        // one.
        super(context, 0);
        // The registry is loaded once per adapter and reused for every row's icon lookup.
        iconResolver = MimeTypeXmlParser.loadRegistry(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final FileSystemEntry item = getItem(position);

        final IconifiedTextView itemView;
        // Only an IconifiedTextView can be reused. Any other recycled view is replaced.
        if (convertView instanceof IconifiedTextView) {
            itemView = (IconifiedTextView) convertView;
        } else {
            itemView = new IconifiedTextView(getContext());
        }
        // Position 0 is always shown as the parent entry "..", with no info and the open-folder
        // icon, whatever item it holds.
        itemView.setText(position == 0 ? ".." : item.getName());
        itemView.setInfo(position == 0 ? "" :
                DirectoryScanner.formatFileInfo(getContext(), item.getSize(), item.getLastModified()));

        itemView.setIconResourceId(position == 0 ? R.drawable.ic_launcher_folder_open : getIconResourceId(item));

        // The parent row never gets a checkbox.
        if (multiselectMode && position > 0) {
            itemView.setCheckVisible(true);
            final boolean selected = selectedItems.contains(item);
            itemView.setCheckResourceId(selected ? R.drawable.ic_button_checked :
                    R.drawable.ic_button_unchecked);
            itemView.setHightlighted(selected);
        } else {
            // Recycled views keep their old check and highlight state, so both must be reset here.
            itemView.setCheckVisible(false);
            itemView.setHightlighted(false);
        }

        return itemView;
    }

    /**
     * Returns the set of currently selected (checked) items.
     * @return set of currently selected (checked) items
     */
    public Set<FileSystemEntry> getSelectedItems() {
        // Returns the live set. Changes made through it do not refresh the list.
        return selectedItems;
    }

    /**
     * Toggles the selection state of the given item. Selected (checked)
     * items will be removed from the set of selected items.
     * Unselected (unchecked) items will be added to the set of selected items.
     * @param item item to have the selection state toggled.
     */
    public void toggleSelection(final FileSystemEntry item) {
        // remove returns false when the item was absent, so one call decides the toggle.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    public boolean isMultiselectMode() {
        return multiselectMode;
    }

    public void setMultiselectMode(final boolean multiselect) {
        // Entering or leaving multiselect mode always starts with no selection.
        selectedItems.clear();
        multiselectMode = multiselect;
        notifyDataSetChanged();
    }

    private int getIconResourceId(final FileSystemEntry item) {
        final String mimeType;
        final int resId;
        // Entries with a non-null child list are drawn as folders.
        if (item.getChildren() != null) {
            resId = R.drawable.ic_launcher_folder;
        } else {
            mimeType = iconResolver.getMimeType(item.getName());
            resId = iconResolver.getIconResId(mimeType);
            // An id of 0 or less means the registry has no icon for this type.
            if (resId <= 0) {
                return R.drawable.ic_launcher_file;
            }
        }
        return resId;
    }
}

package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Sets;

import java.util.Set;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.IconifiedTextView;

/**
 * Shows the rows of a remote listing (the cursor of NetworkSession.buildCursor) with icon, name and
 * size/date. In multiselect mode rows carry a checkbox; selection is kept by row _id, and every
 * item view takes its row _id as view id.
 */
public class FileListCursorAdapter extends CursorAdapter {

    private final MimeTypeRegistry iconResolver;
    private final Set<Integer> selectedIds = Sets.newHashSet();
    private boolean multiSelectMode;

    public FileListCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        iconResolver = MimeTypeXmlParser.loadRegistry(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new IconifiedTextView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IconifiedTextView itemView = (IconifiedTextView) view;
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // is_parent 0 marks the row leading up; is_directory 0 marks a folder.
        boolean isParent = cursor.getInt(cursor.getColumnIndex("is_parent")) == 0;
        boolean isDir = cursor.getInt(cursor.getColumnIndex("is_directory")) == 0;
        String name = NetworkSession.trimAtNull(cursor.getString(cursor.getColumnIndex("_display_name")));
        itemView.setId(id);
        itemView.setText(isParent ? ".." : name);
        if (isParent) {
            itemView.setInfo("");
            itemView.setIconResourceId(R.drawable.ic_launcher_folder_open);
        } else {
            int sizeColumn = cursor.getColumnIndex("_size");
            Long size = isDir || cursor.isNull(sizeColumn) ? null : cursor.getLong(sizeColumn);
            int dateColumn = cursor.getColumnIndex("date");
            Long date = cursor.isNull(dateColumn) ? null : cursor.getLong(dateColumn);
            itemView.setInfo(DirectoryScanner.formatFileInfo(context, size, date));
            itemView.setIconResourceId(getFileIcon(isDir, name));
        }
        boolean selected = !isParent && selectedIds.contains(id);
        if (multiSelectMode && !isParent) {
            itemView.setCheckVisible(true);
            itemView.setCheckResourceId(selected ? R.drawable.ic_button_checked : R.drawable.ic_button_unchecked);
        } else {
            itemView.setCheckVisible(false);
        }
        // A row picked through setHighlightedFile is highlighted outside multiselect mode too.
        itemView.setHightlighted(selected);
    }

    /** Returns the position of the row named name (raw or shown name), or -1. */
    public int findPosition(String name) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            int column = cursor.getColumnIndex("_display_name");
            do {
                String rowName = cursor.getString(column);
                if (rowName != null && (rowName.equals(name) || NetworkSession.trimAtNull(rowName).equals(name))) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /** Returns the _id of the row at position. */
    public int getIdAt(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    public void toggleSelection(int id) {
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
    }

    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setMultiSelectMode(boolean multiSelect) {
        // Leaving multiselect mode drops the selection; entering keeps ids restored just before.
        if (!multiSelect) {
            selectedIds.clear();
        }
        multiSelectMode = multiSelect;
    }

    public int getFileIcon(boolean isDir, String name) {
        if (isDir) {
            return R.drawable.ic_launcher_folder;
        }
        int resId = iconResolver.getIconResId(iconResolver.getMimeType(name));
        return resId > 0 ? resId : R.drawable.ic_launcher_file;
    }
}

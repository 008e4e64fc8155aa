/*
 * Builds and drives a side navigation menu as an expandable list with four groups: storage places,
 * bookmarks, saved network connections and a settings entry. The host activity supplies a
 * navigator (the controller) in onAttach, onCreateView stores the resources and the list view, and
 * onActivityCreated reads the active network id before calling reload. Each reload rebuilds every
 * group from mount points, app storage dirs, the bookmarks provider and the network provider, then
 * installs a new adapter. Child clicks go to the controller, while per-item popup menus open
 * rename and delete dialogs whose successful changes call reload again.
 */
package org.openintents.filemanager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.BookmarksProvider;
import org.openintents.filemanager.PreferenceActivity;
import org.openintents.filemanager.network.NetworkProvider;

import unnamed.FileManagerHost;
import unnamed.MenuModel;
import unnamed.MenuAdapter;
import unnamed.MenuGroup;
import unnamed.ListItem;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;
import unnamed.FileUtils;
import unnamed.MimeTypeRegistry;

public class MenuFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    public static final String TAG = MenuFragment.class.getSimpleName();

    /**
     * Implemented by the menuListener field, which reload hands to every new MenuAdapter along
     * with the groups and their children.
     */
    public interface MenuItemListener {
        void onAddNetworkClick(View v);

        void onNetworkItemClick(View v, int idNetwork);

        void onBookmarkItemClick(View v, String name, String path, int idPos);
    }

    /**
     * Created in onCreateView and used by reload, so reload must not run before the view exists.
     */
    private ExpandableListView menuList;
    private MenuAdapter adapter;
    private List<MenuGroup> groups;
    /**
     * Index i holds the children of group i in groups, so both lists must keep the same order:
     * places, bookmarks, networks, settings.
     */
    private List<List<ListItem>> childLists;
    private List<ListItem> placesGroup;
    private List<ListItem> bookmarksGroup;
    private List<ListItem> networksGroup;
    private List<ListItem> settingsGroup;
    /**
     * Maps a file name to a MIME type and then to an icon resource; used only for bookmarks that
     * are not directories.
     */
    private MimeTypeRegistry iconResolver = new MimeTypeRegistry();
    private Resources resources;
    /**
     * Read once in onActivityCreated; later reloads reuse this stored value, so buildPlaces adds
     * the "other location" entry only while it was 0 at that point.
     */
    private int activeNetworkId = 0;
    /**
     * Position of the group last expanded; it starts at 0 and lets the expand listener keep at
     * most one group open.
     */
    private int expandedGroup;

    // Bookmark multi-delete dialog state
    Cursor bookmarksCursor;
    /**
     * Bookmark URIs ticked in the multi-delete dialog and not yet deleted; cleared on cancel,
     * after deletion and when a single-bookmark delete dialog opens.
     */
    List<Uri> pendingDeletes = new LinkedList<Uri>();

    private MenuModel mainMenuController;

    @Override
    public void onAttach(Activity activity) {
        // A host that is not a FileManagerHost fails here with a ClassCastException carrying a
        // readable message, rather than later at first use.
        super.onAttach(activity);

        try {
            mainMenuController = ((FileManagerHost) activity).getNavigator();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MainMenuDelegate");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields, including groups and pendingDeletes, when the
        // activity is recreated.
        setRetainInstance(true);

        // Fetches the controller again only if onAttach left it null.
        if (mainMenuController == null) {
            try {
                mainMenuController = ((FileManagerHost) getActivity()).getNavigator();
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString() +
                        " must implement MainMenuDelegate");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for buildGroups, which reads the group titles from these resources during reload.
        resources = getActivity().getResources();
        // Inflated without a parent, so the container's layout params are not applied to the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_menu, null, false);

        menuList = (ExpandableListView)view.findViewById(R.id.fragment_menu_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken from the activity's navigator before reload, because buildPlaces decides on the
        // "other location" entry from this value.
        activeNetworkId = ((FileManagerHost) getActivity()).getNavigator().getActiveNetworkId();
        reload();

        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean handled = false;
                // Group 3 is the settings group built in buildGroups; it has no children, so the
                // click is consumed (true stops expansion) and opens the preferences screen
                // instead.
                if (groupPosition == 3) { handled = true;
                    if (mainMenuController != null) {
                        // Passes null to the controller's openItem before the preferences activity
                        // starts.
                        mainMenuController.openItem(null);
                    }

                    startActivity(new Intent(getActivity(), PreferenceActivity.class));
                }
                return handled;
            }
        });

        menuList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group so only one group is expanded at a time;
                // re-expanding the same group leaves it alone.
                if (expandedGroup != groupPosition) {
                    menuList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });

        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Hands the clicked ListItem from the adapter to the controller; returning false
                // leaves the default child-click handling in place.
                if (mainMenuController != null) {
                    mainMenuController.openItem(adapter.getChildItem(groupPosition, childPosition));
                }
                return false;
            }
        });

    }

    /**
     * Rebuilds everything from scratch on each call: groups, then the four child lists in the same
     * order, then a new adapter, so any expansion state held by the old adapter is dropped.
     */
    public void reload() {
        buildGroups();
        buildPlaces();
        buildBookmarks();
        buildNetworks();
        buildSettings();

        // The add order here must match the group order in buildGroups, since the adapter pairs
        // them by index.
        childLists = new ArrayList<List<ListItem>>();
        childLists.add(placesGroup);
        childLists.add(bookmarksGroup);
        childLists.add(networksGroup);
        childLists.add(settingsGroup);

        adapter = new MenuAdapter(getActivity(), menuListener, groups, childLists);
        menuList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the first four titles of the string array become groups; indices 0, 1 and 3 are marked
     * unmodifiable and only index 2 (networks) modifiable. Extra titles fall through the switch
     * and are dropped.
     */
    private void buildGroups() {
        groups = new ArrayList<MenuGroup>();

        String[] titles = resources.getStringArray(R.array.menu_groups_titles);
        for (int i = 0; i < titles.length; i++) {
            switch (i) {
                case 0: {
                    groups.add(new MenuGroup(titles[i], R.drawable.ic_menu_phone, MenuGroup.Modifiability.UNMODIFABLE));
                    break;
                }
                case 1: {
                    groups.add(new MenuGroup(titles[i], R.drawable.ic_menu_favorites, MenuGroup.Modifiability.UNMODIFABLE));
                    break;
                }
                case 2: {
                    groups.add(new MenuGroup(titles[i], R.drawable.ic_menu_networks, MenuGroup.Modifiability.MODIFABLE));
                    break;
                }
                case 3: {
                    groups.add(new MenuGroup(titles[i], R.drawable.ic_menu_settings, MenuGroup.Modifiability.UNMODIFABLE));
                    break;
                }
            }
        }
    }

    /**
     * Builds the places children in this order: home (primary storage), other writable mount
     * points, app sandbox dirs, app media dirs, downloads, and the "other location" entry when
     * activeNetworkId is 0.
     */
    private void buildPlaces() {
        placesGroup = new ArrayList<ListItem>();
        final String sdCardPath = FileUtils.getExternalStoragePath();

        // Gather other storage locations
        final List<String> otherPlaces = Lists.newArrayList(); // not including "/" & sdCard
        // Add any other mounted writable locations apart from "/" & external sd card
        for (String path : FileUtils.getMountPoints()) {
            // Skips the root and the primary storage, since home already stands for the primary
            // storage.
            if (!path.equals("/") && !path.equals(sdCardPath)) {
                File file = new File(path);
                if (FileUtils.isWritable(file)) {
                    otherPlaces.add(path);
                }
            }
        }
        // Drop Android/obb dirs whose base storage is already listed
        for (Iterator<String> iterator = otherPlaces.iterator(); iterator.hasNext(); ) {
            String place = iterator.next();
            final String suffix = "/Android/obb";
            if (place.endsWith(suffix)) {
                // For example "/mnt/media_rw/sdcard1/Android/obb" gives the base
                // "/mnt/media_rw/sdcard1", which is then checked against the primary path and the
                // places list.
                String basePlace = place.substring(0, place.length() - suffix.length());
                // If the Android/obb dir lies on the primary storage or on a place already listed, remove it
                if (sdCardPath.equals(basePlace) || otherPlaces.contains(basePlace)) {
                    iterator.remove();
                }
            }
        }
        // Removes this exact path if it was collected; other paths are left as they are.
        otherPlaces.remove("/storage/emulated/legacy");

        // Labels line up with places by index: 0 is home, 1..n are the otherPlaces in the same
        // order, and the last is "other location". With two other places the list has 4 labels,
        // place i uses label i+1, and index 3 goes to the activeNetworkId 0 entry.
        final List<String> labelsInUse = Lists.newArrayList();
        // Label 0 pairs with the primary storage entry added below.
        labelsInUse.add(getActivity().getString(R.string.home_location));

        // In order to distinguish between multiple ext sd cards, first see
        // how many are mounted.

        Predicate<String> isExtCard = new Predicate<String>() {
            @Override
            public boolean apply(String place) {
                // Any path containing "/ext" matches, so "/storage/extSdCard" and
                // "/mnt/external_sd" both count as external cards.
                return place.contains("/ext")
                        || place.endsWith("sdcard-ext")
                        || place.endsWith("/sdcard1")
                        || place.endsWith("/external_sd")
                        || place.endsWith("/extSdCard");
            }
        };

        // With two matching cards, for example "/storage/extSdCard" and "/storage/sdcard1", each
        // gets a label that includes its quoted path so they can be told apart; with only one it
        // gets the plain external card label.
        final boolean hasMultiPlaces = Collections2.filter(otherPlaces, isExtCard).size() > 1;

        for (String place : otherPlaces) {
            // Non-card places are labelled with their path in double quotes, for example
            // "/storage/usb0" becomes "\"/storage/usb0\"".
            String label = '"' + place + '"';
            if (isExtCard.apply(place)) {
                labelsInUse.add(hasMultiPlaces
                        ? getActivity().getString(R.string.external_sd_card_path, label)
                        : getActivity().getString(R.string.external_sd_card));
            } else
                labelsInUse.add(label);
        }
        // Always the last label, so it is read with size() - 1 below whatever the number of other
        // places.
        labelsInUse.add(getActivity().getString(R.string.other_location));

        placesGroup.add(new ListItem(labelsInUse.get(0), sdCardPath, R.drawable.sidebar_home, ListItem.ItemType.LOCAL));

        for (int i = 0; i < otherPlaces.size(); i++) {
            placesGroup.add(new ListItem(labelsInUse.get(i + 1), otherPlaces.get(i), R.drawable.sidebar_sdcard, ListItem.ItemType.LOCAL));
        }

        // Entries can be null when a storage volume is not available, which is why each one is
        // checked before adding.
        List<File> sandboxDirs = getSandboxDirs(getActivity());
        for (File f : sandboxDirs) {
            if (f != null) {
                Log.d(TAG, f.getPath());
                placesGroup.add(new ListItem(getActivity().getString(R.string.app_sandbox_directory), f.getPath(), R.drawable.sidebar_sdcard, ListItem.ItemType.LOCAL));
            }
        }

        List<File> mediaDirs = getMediaDirs(getActivity());
        for (File f : mediaDirs) {
            if (f != null) {
                placesGroup.add(new ListItem(getActivity().getString(R.string.app_media_box_directory), f.getPath(), R.drawable.sidebar_sdcard, ListItem.ItemType.LOCAL));
            }
        }

        // Special folders:
        placesGroup.add(new ListItem(getActivity().getString(R.string.downloads), FileUtils.getDownloadFolder(), R.drawable.sidebar_download, ListItem.ItemType.LOCAL));

        // activeNetworkId comes from the navigator's getActiveNetworkId() in onActivityCreated. Only 0
        // adds this entry, and it has an empty path.
        if (activeNetworkId == 0) {
            // Entry for the "other location" label, with an empty path
            placesGroup.add(new ListItem(labelsInUse.get(labelsInUse.size() - 1), "", R.drawable.sidebar_sdcard, ListItem.ItemType.LOCAL));
        }
    }

    /**
     * On KitKat and later, getExternalFilesDirs returns one app-specific dir per storage volume
     * with the primary volume first; subList(1, ...) drops that first entry, since the primary
     * storage is already covered by home. Older versions return an empty list.
     */
    public List<File> getSandboxDirs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File files[] = context.getExternalFilesDirs(null);

            // The sublist is a view over the array, not a copy, and can hold null entries.
            return Arrays.asList(files).subList(1, files.length);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Same rule as getSandboxDirs but for per-volume media dirs, available from Lollipop: the
     * first (primary) entry is skipped and older versions yield nothing.
     */
    public List<File> getMediaDirs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File files[] = context.getExternalMediaDirs();

            return Arrays.asList(files).subList(1, files.length);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Reads every bookmark row as a LOCAL item whose id is the provider's _id, which the rename
     * and delete dialogs later use to address the row. A null or empty cursor leaves the group
     * empty.
     */
    private void buildBookmarks() {
        bookmarksGroup = new ArrayList<ListItem>();
        Cursor c = getActivity().getContentResolver().query(BookmarksProvider.CONTENT_URI, new String[]{
                        "_id", "name",
                        "path"},

                null, null, null);

        if (c != null && c.moveToFirst()) {
            int id_name = c.getColumnIndex("name");
            int id_path = c.getColumnIndex("path");
            do {
                String name = c.getString(id_name);
                String path = c.getString(id_path);
                // The File is used only to test isDirectory; a path that does not exist or is not
                // a directory is treated as a file.
                File file = new File(path);
                // The icon for a non-directory comes from the bookmark's display name, which is
                // what gets passed to getBookmarkIcon.
                ListItem item = new ListItem(name, path, getBookmarkIcon(file.isDirectory(), name), ListItem.ItemType.LOCAL);
                item.setId(c.getInt(c.getColumnIndex("_id")));
                bookmarksGroup.add(item);
            } while (c.moveToNext());
        }
        // Closed after reading because every value has already been copied into the ListItems.
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns the collection icon for directories; otherwise the icon registered for the MIME type
     * of fileName, falling back to the list icon whenever the lookup gives a value of 0 or less.
     */
    public int getBookmarkIcon(boolean isDirectory, String fileName) {
        int iconResId = 0;
        if (isDirectory) {
            iconResId = R.drawable.collections_collection;
        } else {
            String mimeType = iconResolver.getMimeType(fileName);
            iconResId = iconResolver.getIconResId(mimeType);
            if (iconResId <= 0) {
                iconResId = R.drawable.collections_view_as_list;
            }
        }

        return iconResId;
    }

    /**
     * Builds one NETWORK item per row of the network provider with an empty path; its id, type and
     * sub type are stored on the item so later clicks can find the connection and its icon.
     */
    private void buildNetworks() {
        networksGroup = new ArrayList<ListItem>();

        Cursor c = getActivity().getContentResolver().query(NetworkProvider.CONTENT_URI, null, null, null, null);

        if (c != null && c.moveToFirst()) {
            int idColumn = c.getColumnIndex("_id");
            int nameColumnId = c.getColumnIndex("name");
            int typeColumnId = c.getColumnIndex("type");
            int subTypeColumnId = c.getColumnIndex("sub_type");
            do {
                int type = c.getInt(typeColumnId);
                int subType = c.getInt(subTypeColumnId);
                ListItem item = new ListItem(c.getString(nameColumnId), "", getNetworkIcon(type, subType), ListItem.ItemType.NETWORK);
                item.setId(c.getInt(idColumn));
                item.setNetworkType(type);
                item.setSubType(subType);
                networksGroup.add(item);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Picks an icon from the stored type, and for type 5 also from the sub type. Types not listed,
     * such as 1 or 3, keep the LAN icon; for example type 5 with sub type 1 gives the Google Drive
     * icon, while type 5 with sub type 9 keeps the LAN icon.
     */
    private int getNetworkIcon(int type, int subType) {
        int icon = R.drawable.sidebar_lan;
        switch (type) {
            case 2: {
                icon = R.drawable.ic_menu_ftp;
                break;
            }
            case 4: {
                icon = R.drawable.ic_menu_smb;
                break;
            }
            case 7: {
                icon = R.drawable.ic_menu_sftp;
                break;
            }
            // The sub type values here match those set for each cloud entry in onMenuItemClick.
            case 5: {
                // Cloud services, told apart by sub type
                switch (subType) {
                    case 0: {
                        icon = R.drawable.ic_menu_drop_box;
                        break;
                    }
                    case 1: {
                        icon = R.drawable.ic_menu_gdrive;
                        break;
                    }
                    case 2: {
                        icon = R.drawable.ic_menu_one_drive;
                        break;
                    }
                    case 3: {
                        icon = R.drawable.ic_menu_box;
                        break;
                    }
                    case 4: {
                        icon = R.drawable.ic_menu_4shared;
                        break;
                    }
                }
                break;
            }
        }

        return icon;
    }

    /**
     * The settings group has no children; clicks on it are handled by the group click listener in
     * onActivityCreated.
     */
    private void buildSettings() {
        settingsGroup = new ArrayList<ListItem>();
    }

    /**
     * Multi-select bookmark deletion: the list shows each row's name and reads the tick state from
     * the provider's "checked" column, so every toggle is written back to the provider and the
     * cursor is requeried to show it.
     */
    private void showBookmarkDeleteDialog() {
        bookmarksCursor = queryBookmarks();

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.bookmarks_select_to_delete).setMultiChoiceItems(bookmarksCursor, "checked", "name", new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item, boolean checked) {
                // item is position within the cursor
                if (bookmarksCursor.moveToPosition(item)) {
                    // The URI addresses the single bookmark row by its _id, the same form the
                    // single-bookmark delete uses.
                    Uri deleteUri = ContentUris.withAppendedId(BookmarksProvider.CONTENT_URI, bookmarksCursor.getInt(bookmarksCursor.getColumnIndex("_id")));
                    if (checked) {
                        pendingDeletes.add(deleteUri);
                    } else {
                        // Removes the first equal URI; since an item can only be unticked after it
                        // was ticked, this drops the entry added for it.
                        pendingDeletes.remove(deleteUri);
                    }

                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(pendingDeletes.size() > 0);

                    ContentValues checkedValues = new ContentValues();
                    checkedValues.put("checked", checked ? 1 : 0);
                    getActivity().getContentResolver().update(deleteUri, checkedValues, null, null);

                    // Requerying updates the cursor that backs the list, so the new "checked"
                    // value is read when the rows are drawn.
                    bookmarksCursor.requery();
                }

                // Redraw the list so the checked states are shown
                ((AlertDialog) dialog).getListView().invalidate();
            }
        }).setPositiveButton(R.string.bookmarks_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Deletes each ticked bookmark one by one; the toast appears whether or not any
                // delete removed a row.
                Iterator<Uri> it = pendingDeletes.iterator();
                while (it.hasNext()) {
                    getActivity().getContentResolver().delete(it.next(), null, null);
                }
                Toast.makeText(getActivity(), R.string.bookmarks_deleted, Toast.LENGTH_SHORT).show();
                // Resets every "checked" flag and empties the list before reload rebuilds the
                // bookmarks group.
                clearPendingDeletes();
                reload();
            }
        }).setNegativeButton(R.string.bookmarks_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel pending deletes (clear all the
                // "checked" fields) by doing an update on
                // them
                clearPendingDeletes();
            }
        }).create();
        dialog.show();
    }

    /**
     * Deletes one bookmark by id after confirmation; any ticks left from the multi-delete dialog
     * are dropped first so that list does not carry stale URIs.
     */
    private void showDeleteBookmarkDialog(String name, String path, final int bookmarkId) {
        pendingDeletes.clear();
        final Uri deleteUri = ContentUris.withAppendedId(BookmarksProvider.CONTENT_URI, bookmarkId);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getActivity().getString(R.string.really_delete, name + " (" + path + ")")).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean success = false;
                        // The provider's delete returns the number of rows removed, so the toast
                        // and reload appear only when at least one row was deleted.
                        if (getActivity().getContentResolver().delete(deleteUri, null, null) > 0) {
                            success = true;
                        }

                        if (success) {
                            Toast.makeText(getActivity(), R.string.bookmarks_deleted, Toast.LENGTH_SHORT).show();
                            reload();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();

        dialog.create().show();
    }

    /**
     * Reuses the new-folder dialog layout with its label hidden, and preselects the whole current
     * name so typing replaces it. Both the OK button and the keyboard done action call
     * renameBookmark.
     */
    private void showRenameBookmarkDialog(final String name, final int bookmarkId) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_folder, null);
        final EditText newNameEditText = (EditText) v.findViewById(R.id.foldername);
        newNameEditText.setText(name);
        newNameEditText.setSelection(0, name.length());
        ((TextView) v.findViewById(R.id.foldernametext)).setVisibility(View.GONE);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_rename).setView(v).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                renameBookmark(newNameEditText.getText().toString(), bookmarkId);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();

        TextView.OnEditorActionListener returnListener2 = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (isEditorDone(actionId, event)) {
                    // The editor action bypasses the dialog buttons, so the dialog is dismissed
                    // here by hand before renaming.
                    dialog.dismiss();
                    renameBookmark(newNameEditText.getText().toString(), bookmarkId);
                    return true;
                }
                return false;
            }
        };

        newNameEditText.setOnEditorActionListener(returnListener2);
        dialog.show();
    }

    /**
     * A name that is empty or only whitespace is ignored; otherwise the name is saved as typed,
     * untrimmed, to the row matched by its _id, and the menu is rebuilt.
     */
    private void renameBookmark(String newName, int bookmarkId) {
        if (!Strings.isNullOrEmpty(newName.trim())) {
            ContentValues cv = new ContentValues();
            cv.put("name", newName);
            getActivity().getContentResolver().update(BookmarksProvider.CONTENT_URI, cv, "_id=" + bookmarkId, null);
            reload();
        }
    }

    /**
     * Clears "checked" on every bookmark row (null selection updates all rows), then requeries
     * bookmarksCursor and empties pendingDeletes; bookmarksCursor must already be set by
     * showBookmarkDeleteDialog.
     */
    private void clearPendingDeletes() {
        ContentValues checkedValues = new ContentValues();
        checkedValues.put("checked", 0);
        getActivity().getContentResolver().update(BookmarksProvider.CONTENT_URI, checkedValues, null, null);

        bookmarksCursor.requery();
        pendingDeletes.clear();
    }

    /**
     * Includes the "checked" column needed by the multi-choice list; managedQuery lets the
     * activity manage this cursor's lifecycle, so it is not closed here.
     */
    private Cursor queryBookmarks() {
        return getActivity().managedQuery(BookmarksProvider.CONTENT_URI, new String[]{"_id", "name", "path", "checked"}, null, null, null);
    }


    private void showDeleteNetworkDialog(final int networkId) {
        // An id equal to the controller's getActiveNetworkId() is refused with the
        // active-connection toast.
        if (networkId == mainMenuController.getActiveNetworkId()) {
            Toast.makeText(getActivity(), R.string.could_not_delete_active_connection, Toast.LENGTH_SHORT).show();
        } else {
            final NetworkSettings n = NetworkStore.load(getActivity(), networkId);
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // When the connection cannot be loaded the dialog title is built with an empty name,
            // and deletion by id is still offered.
            dialog.setTitle(getActivity().getString(R.string.really_delete, n == null ? "" : n.getName())).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The toast and reload happen only when delete reports success.
                            boolean result = NetworkStore.delete(getActivity(), networkId);

                            if (result) {
                                Toast.makeText(getActivity(), R.string.connetion_removed, Toast.LENGTH_SHORT).show();
                                reload();
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create();
            dialog.create().show();
        }
    }

    /**
     * Opens the rename dialog only when the connection loads; for an unknown id nothing is shown.
     * The loaded settings object is passed on and changed by renameNetwork.
     */
    private void showRenameNetworkDialog(final int networkId) {
        final NetworkSettings n = NetworkStore.load(getActivity(), networkId);

        if (n != null) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_folder, null);
            final EditText newNameEditText = (EditText) v.findViewById(R.id.foldername);
            newNameEditText.setText(n.getName());
            newNameEditText.setSelection(0, n.getName().length());
            ((TextView) v.findViewById(R.id.foldernametext)).setVisibility(View.GONE);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_rename).setView(v).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    renameNetwork(newNameEditText.getText().toString(), n);
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();

            TextView.OnEditorActionListener returnListener2 = new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                    if (isEditorDone(actionId, event)) {
                        // As with bookmarks, the keyboard path dismisses the dialog itself because
                        // no dialog button was pressed.
                        dialog.dismiss();
                        renameNetwork(newNameEditText.getText().toString(), n);
                        return true;
                    }
                    return false;
                }
            };

            newNameEditText.setOnEditorActionListener(returnListener2);
            dialog.show();
        }
    }

    /**
     * As with bookmarks, a blank name is ignored. The loaded settings object is changed in place
     * and then saved with update.
     */
    private void renameNetwork(String newName, NetworkSettings n) {
        if (!Strings.isNullOrEmpty(newName.trim())) {
            n.setName(newName);
            NetworkStore.update(getActivity(), n);
            reload();
        }
    }

    /**
     * True for the keyboard's Done action, or for IME_NULL (as sent for Enter on a hardware
     * keyboard) only on key down. For example an Enter key-up event arriving with IME_NULL returns
     * false, so one press renames just once.
     */
    public static boolean isEditorDone(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * Callbacks from the menu rows; each one opens a popup menu anchored to the tapped view.
     */
    MenuItemListener menuListener = new MenuFragment.MenuItemListener() {
        @Override
        public void onAddNetworkClick(View v) {
            // Built through createPopupMenu so the add-network entries show their icons; picking
            // one goes to this fragment's onMenuItemClick.
            PopupMenu popup = createPopupMenu(getActivity(), v);
            popup.inflate(R.menu.menu_add_network);
            popup.setOnMenuItemClickListener(MenuFragment.this);
            popup.show();
        }

        @Override
        public void onNetworkItemClick(View v, final int idNetwork) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.inflate(R.menu.menu_network_item);
            // Loaded once when the popup opens; the settings action later uses this same object
            // rather than loading the connection again.
            final NetworkSettings n = NetworkStore.load(getActivity(), idNetwork);

            // Cloud connections have no settings entry
            if (n != null && n.getType() == 5) {
                popupMenu.getMenu().findItem(R.id.menu_network_item_settings).setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_network_item_rename: {
                            showRenameNetworkDialog(idNetwork);
                            break;
                        }
                        case R.id.menu_network_item_delete: {
                            showDeleteNetworkDialog(idNetwork);
                            break;
                        }
                        case R.id.menu_network_item_settings: {
                            // A connection that failed to load makes the settings action do
                            // nothing.
                            if (n != null) {
                                mainMenuController.openNetworkSettings(n);
                            }
                            break;
                        }
                    }

                    return false;
                }
            });
            popupMenu.show();
        }

        @Override
        public void onBookmarkItemClick(View v, final String name, final String path, final int idPos) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.inflate(R.menu.menu_bookmark_item);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_network_item_rename: {
                            showRenameBookmarkDialog(name, idPos);
                            break;
                        }
                        case R.id.menu_network_item_delete: {
                            showDeleteBookmarkDialog(name, path, idPos);
                            break;
                        }
                        // In the bookmark popup, this id opens the multi-select delete dialog over
                        // all bookmarks.
                        case R.id.menu_network_item_settings: {
                            showBookmarkDeleteDialog();
                            break;
                        }
                    }

                    return false;
                }
            });
            popupMenu.show();
        }
    };

    /**
     * Creates a PopupMenu and, by reflection, asks its internal helper field "mPopup" to show item
     * icons. getDeclaredFields looks only at PopupMenu's own class; if the field is missing or any
     * reflective step throws, the stack trace is printed and a plain popup is returned.
     */
    private PopupMenu createPopupMenu(final Context context, final View v) {
        PopupMenu popup = new PopupMenu(context, v);

        // Force the popup to show item icons via its internal helper
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    // The helper's runtime class is looked up by name so that getMethod finds
                    // setForceShowIcon on that concrete class.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return popup;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // An item not listed below still passes a new NetworkSettings, with whatever type it
        // starts with, to openNewNetworkSettings.
        NetworkSettings network = new NetworkSettings();
        if (mainMenuController != null) {
            switch (menuItem.getItemId()) {
                case R.id.menu_add_network_server: {
                    network.setType(1);
                    break;
                }
                case R.id.menu_add_network_ftp: {
                    network.setType(2);
                    break;
                }
                case R.id.menu_add_network_sftp: {
                    network.setType(7);
                    break;
                }
                case R.id.menu_add_network_web_daw: {
                    network.setType(3);
                    break;
                }
                case R.id.menu_add_network_smb: {
                    network.setType(4);
                    break;
                }
                case R.id.menu_add_network_cloud_drop_box: {
                    network.setType(5);
                    network.setSubType(0);
                    break;
                }
                case R.id.menu_add_network_cloud_google_drive: {
                    network.setType(5);
                    network.setSubType(1);
                    break;
                }
                case R.id.menu_add_network_cloud_one_drive: {
                    network.setType(5);
                    network.setSubType(2);
                    break;
                }
                case R.id.menu_add_network_cloud_box: {
                    network.setType(5);
                    network.setSubType(3);
                    break;
                }
                case R.id.menu_add_network_cloud_4shared: {
                    network.setType(5);
                    network.setSubType(4);
                    break;
                }
            }

            mainMenuController.openNewNetworkSettings(network);
        }

        return false;
    }
}

/*
 * Shows an archive's entries as a browsable folder list and hands the user's extraction choice
 * back to the caller as the activity result. onCreate starts an ArchiveListingTask on the job's
 * result file, and onResult receives the entry tree, archive comment and encrypted flag.
 * currentPath marks the folder shown, refreshList rebuilds the list with a synthetic up row at
 * position 0, and updateButtons keeps the extract button and menu in line with multiselect mode.
 * Extraction first picks a target directory through FileManagerActivity; onActivityResult then
 * packs job id, archive, target and, for partial extraction, path and names into the result.
 */
package org.openintents.filemanager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.primitives.Ints;

import org.b1.android.filemanager.R;
import org.openintents.distribution.DistributionLibraryActionBarActivity;

import unnamed.ArchiveListingTask;
import unnamed.Callback;
import unnamed.FileComparator2;
import unnamed.FileListAdapter;
import unnamed.FileManagerHost;
import unnamed.FileSystemEntry;
import unnamed.FileUtils;
import unnamed.JobDialogPresenter;
import unnamed.MainController;
import unnamed.MediaScannerFacade;
import unnamed.PasswordCallback;
import unnamed.SelectionState;

public class ArchiveViewActivity extends DistributionLibraryActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PasswordCallback<SelectionState>, FileManagerHost {
    /**
     * Shared empty array meaning that no names are chosen, which is how a whole-archive extraction
     * is marked.
     */
    private static final String[] EMPTY_NAMES = new String[0];

    /**
     * Job id from the starting intent, copied into every result this activity sets so the caller
     * can match it.
     */
    private int jobId;
    /**
     * Non-null from onCreate until the listing arrives in onResult; onDestroy cancels it only
     * while it is still set.
     */
    private ArchiveListingTask loadTask;
    private String archivePath;

    /**
     * Root of the entry tree from onResult. Its name is used as a file path: its parent directory
     * is where extraction targets start, and its file name labels the up row one level down.
     */
    private FileSystemEntry archiveRoot;
    /**
     * Archive comment, shown by dialog 1; the comment menu item is hidden while it is null or
     * empty.
     */
    private String archiveComment;
    private boolean encrypted;

    /**
     * Folder inside the archive relative to the root: "" at the root, and each level down appends
     * "/" plus a name, e.g. "/docs/img".
     */
    private String currentPath;
    /**
     * Entry names sent back with request codes 2 and 3; saved in onSaveInstanceState so a pick in
     * progress survives recreation.
     */
    private String[] selectedNames;

    MainController actionHelper;

    private TextView pathView;
    private TextView encryptedMessageView;

    private MenuItem extractItem;
    private MenuItem multiSelectItem;
    private MenuItem commentItem;

    private Button extractButton;
    private ListView listView;

    private FileListAdapter adapter;

    /**
     * Built once from the sort preferences, so a preference change shows only in a newly created
     * activity.
     */
    private Comparator<FileSystemEntry> entryComparator;

    /**
     * External storage path, set in onResult; when the archive's parent directory equals it the up
     * row shows the home label.
     */
    private String homePath;

    /**
     * True only for a start without saved state, and set to false at the first onPause.
     */
    private boolean freshStart;

    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        jobId = getIntent().getIntExtra("JOB_ID", 0);
        // Sets a canceled result carrying the job id up front, so every exit path that sets
        // nothing else still tells the caller which job ended.
        setResult(RESULT_CANCELED, new Intent().putExtra("JOB_ID", jobId));
        setContentView(R.layout.activity_archive_view);
        listView = (ListView) findViewById(R.id.archive_list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        pathView = (TextView) findViewById(R.id.path);
        encryptedMessageView = (TextView) findViewById(R.id.encrypted_message);
        extractButton = (Button) findViewById(R.id.button_extract);
        extractButton.setOnClickListener(this);
        entryComparator = new FileComparator2(PreferenceActivity.getSortBy(this), PreferenceActivity.isSortAscending(this));
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        // Restores the folder and selection after recreation; with no saved state they start as
        // the root "" and no names.
        currentPath = Strings.nullToEmpty(savedState == null ? null : savedState.getString("PATH"));
        selectedNames = MoreObjects.firstNonNull(savedState == null ? null : savedState.getStringArray("NAMES"), EMPTY_NAMES);
        // A missing ARCHIVE extra throws NullPointerException here and stops creation.
        archivePath = Preconditions.checkNotNull(this.getIntent().getStringExtra("ARCHIVE"));

        // The listing comes from the file the job wrote; without it there is nothing to show, so
        // the activity closes at once.
        java.io.File jobDir = FileUtils.getJobResultFile(this, jobId);
        if (jobDir.exists()) {
            loadTask = new ArchiveListingTask(jobDir, this);
            loadTask.execute();
        } else {
            finish();
        }

        actionHelper = new MainController(this, false);
        actionHelper.initialize(false, false);
        // Recorded after the list setup, from the same savedState check used for the restored path
        // and names.
        freshStart = savedState == null;
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onResume() {
        super.onResume();
        if (actionHelper != null) {
            actionHelper.onResume(false);
        }
    }

    protected void onPause() {
        super.onPause();
        freshStart = false;
        if (actionHelper != null) {
            actionHelper.onPause();
        }
    }

    protected void onDestroy() {
        // Stops a load that is still running. onResult() clears loadTask once loading completes.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (actionHelper != null) {
            actionHelper.destroy();
        }

        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH", currentPath);
        outState.putStringArray("NAMES", selectedNames);
    }

    public void onBackPressed() {
        // Back first leaves multiselect mode; otherwise it goes up one folder, and at the archive
        // root goUp finishes the activity.
        if (adapter.isMultiselectMode()) {
            adapter.setMultiselectMode(false);
            updateButtons();
        } else {
            goUp();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Extract and multi select are matched later by MenuItem reference; go to (25), comment
        // (28) and close (26) are matched by item id.
        extractItem = menu.add(Menu.NONE, 22, Menu.NONE, R.string.menu_extract).setIcon(R.drawable.ic_menu_set_as);
        multiSelectItem = menu.add(Menu.NONE, 16, Menu.NONE, R.string.menu_multi_select).setIcon(R.drawable.ic_menu_multiselect);
        MenuItemCompat.setShowAsAction(extractItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(multiSelectItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 25, Menu.NONE, R.string.menu_go_to).setIcon(R.drawable.ic_menu_goto);
        commentItem = menu.add(Menu.NONE, 28, Menu.NONE, R.string.show_comment).setIcon(R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE, 26, Menu.NONE, R.string.close_archive).setIcon(R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rerun after invalidateOptionsMenu in updateButtons, so extract is shown exactly when the
        // extract button is enabled.
        multiSelectItem.setVisible(!adapter.isMultiselectMode());
        extractItem.setVisible(extractButton.isEnabled());
        commentItem.setVisible(!Strings.isNullOrEmpty(archiveComment));
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        if (item == extractItem) {
            extract();
            processed = true;
        } else if (item == multiSelectItem) {
            adapter.setMultiselectMode(true);
            updateButtons();
            processed = true;
        } else if (item.getItemId() == 25) {
            // Lets the user pick a location starting at external storage; the chosen path goes
            // back as GO_TO under a canceled result with only the job id, without ARCHIVE or
            // TARGET.
            String start = FileUtils.getExternalStoragePath();
            FileManagerActivity.showLocationPicker(this, start, new Callback() {
                @Override
                public final void accept(Object value) {
                    String path = (String) value;
                    setResult(RESULT_CANCELED, new Intent().putExtra("JOB_ID", jobId).putExtra("GO_TO", path));
                    finish();
                }
            });
            processed = true;
        } else if (item.getItemId() == 26) {
            finish();
            processed = true;
        } else if (item.getItemId() == 28) {
            // Managed dialog: the platform calls onCreateDialog for id 1 on first use and reuses
            // that dialog afterwards.
            showDialog(1);
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    /**
     * Only the extract button registers this activity as its click listener, so every click here
     * means extract.
     */
    public void onClick(View v) {
        extract();
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.archive_comment)
                        .setMessage(archiveComment)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface d, int which) {
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * In multiselect mode only the selected entries go out under request code 2; otherwise the
     * names are cleared and request code 1 asks for the whole archive.
     */
    private void extract() {
        MainController.checkProStatus(this);
        if (adapter.isMultiselectMode()) {
            extractItems(adapter.getSelectedItems(), 2);
        } else {
            selectedNames = EMPTY_NAMES;
            pickDestination(1);
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean processed;
        // Position 0 is the synthetic up row, and long clicks in multiselect mode are left
        // unhandled so they fall back to normal handling.
        if (adapter.isMultiselectMode() || position == 0) {
            processed = false;
        } else {
            showItemOptions(adapter.getItem(position));
            processed = true;
        }

        return processed;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The up row leaves multiselect mode before moving up, so selections from the old folder
        // are not carried along.
        if (position == 0) {
            if (adapter.isMultiselectMode()) {
                adapter.setMultiselectMode(false);
                updateButtons();
            }

            goUp();
        } else {
            FileSystemEntry entry = adapter.getItem(position);
            if (adapter.isMultiselectMode()) {
                adapter.toggleSelection(entry);
                updateButtons();
            } else if (entry.getChildren() != null) {
                currentPath = currentPath + '/' + entry.getName();
                refreshList();
            } else {
                showItemOptions(entry);
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MainController gets the first chance at the result; when it reports true the result is
        // its own and nothing is set here.
        if (actionHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Only an OK pick with data builds a result. E.g. request 2 with picked directory
            // /sdcard/out sets TARGET=/sdcard/out, PATH=currentPath, NAMES=selectedNames and
            // OPEN=false. Request 3 is the same with OPEN=true, and other codes leave the default
            // canceled result.
            if (resultCode == RESULT_OK && data != null) {
                Intent intent = new Intent();
                intent.putExtra("JOB_ID", jobId);
                intent.putExtra("ARCHIVE", archivePath);
                intent.putExtra("TARGET", data.getData().getPath());
                if (requestCode == 1) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (requestCode == 2 || requestCode == 3) {
                    intent.putExtra("PATH", currentPath);
                    intent.putExtra("NAMES", selectedNames);
                    intent.putExtra("OPEN", requestCode == 3);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

    }

    /**
     * Offers multi select (index 0) and extract (index 1) for every entry; extract and open (index
     * 2) is added only for files, so that choice can never come up for a folder.
     */
    private void showItemOptions(final FileSystemEntry entry) {
        String[] options = new String[]{
                getResources().getString(R.string.menu_multi_select),
                getResources().getString(R.string.menu_extract)
        };
        Preconditions.checkNotNull(options);

        Preconditions.checkArgument(true);

        int capacity = Ints.saturatedCast(7L);
        List<CharSequence> messages = new ArrayList(capacity);
        Collections.addAll(messages, options);

        if (entry.getChildren() == null) {
            messages.add(getResources().getString(R.string.extract_and_open));
        }

        new AlertDialog.Builder(this)
                .setTitle(FileUtils.shortenName(entry.getName()))
                .setItems(messages.toArray(new CharSequence[messages.size()]), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Enters multiselect mode with this entry already selected.
                                adapter.setMultiselectMode(true);
                                adapter.toggleSelection(entry);
                                updateButtons();
                                break;
                            case 1:
                                // Extract goes through request code 2 with just this entry's name;
                                // extract and open below uses code 3, which sets OPEN in the
                                // result.
                                extractItems(Collections.singleton(entry), 2);
                                break;
                            case 2:
                                extractItems(Collections.singleton(entry), 3);
                        }

                    }
                })
                .create()
                .show();
    }

    @TargetApi(11)
    private void updateButtons() {
        encryptedMessageView.setVisibility(encrypted ? View.VISIBLE : View.GONE);
        if (adapter.isMultiselectMode()) {
            extractButton.setText(R.string.extract_selected_files);
            extractButton.setEnabled(!adapter.getSelectedItems().isEmpty());
        } else {
            extractButton.setText(R.string.extract_whole_archive);
            // Whole-archive extraction is enabled only when the root has at least one child; in
            // multiselect mode at least one selected item is needed.
            extractButton.setEnabled(!archiveRoot.getChildren().isEmpty());
        }

        // invalidateOptionsMenu exists from API 11 on; it makes the platform call
        // onPrepareOptionsMenu again to re-check item visibility.
        if (Build.VERSION.SDK_INT >= 11) {
            invalidateOptionsMenu();
        }

    }

    public void goUp() {
        // 47 is the char code of '/'. E.g. "/a/b" becomes "/a", then "", and at "" no slash
        // remains, so the activity finishes.
        int lastSlash = currentPath.lastIndexOf(47);
        if (lastSlash < 0) {
            finish();
        } else {
            currentPath = currentPath.substring(0, lastSlash);
            refreshList();
        }
    }

    private void refreshList() {
        pathView.setText(this.archiveRoot.getName() + currentPath);
        FileSystemEntry parent = null;
        FileSystemEntry entry = this.archiveRoot;

        // Walk down the entry tree along the current path
        for (String name : Splitter.on('/').omitEmptyStrings().split(this.currentPath)) {
            parent = entry;
            entry = entry == null ? null : entry.getChildren() == null ? null : entry.getChildren().get(name);
        }

        Map<String, FileSystemEntry> entries = entry == null ? null : entry.getChildren();
        if (entries == null) {
            // A path that no longer resolves to a folder closes the activity rather than showing a
            // wrong list.
            finish();
        } else {
            this.adapter.clear();
            String parentName;
            // Up-row label: deeper than one level it is the parent entry's name. One level down it
            // is the archive file's name. At the root it is the archive's parent directory, shown
            // as the home label when that equals homePath and as "/" when the name comes out
            // empty.
            if (parent != null) {
                if (parent == this.archiveRoot) {
                    parentName = FileUtils.getFileName(this.archiveRoot.getName());
                } else {
                    parentName = parent.getName();
                }
            } else {
                String parentPath = FileUtils.getParentPath(this.archiveRoot.getName());
                if (parentPath.equals(this.homePath)) {
                    parentName = this.getString(R.string.home_location);
                } else {
                    parentName = FileUtils.getFileName(parentPath);
                }

                if (Strings.isNullOrEmpty(parentName)) {
                    parentName = "/";
                }
            }

            String parentDirName = this.getString(R.string.up_to_parent_folder, new Object[]{parentName});
            // The synthetic up row has only a name; it is added before the sorted entries so it
            // always stays at position 0, where the click handlers expect it.
            this.adapter.add(new FileSystemEntry(parentDirName, null, null, null));
            Collection<FileSystemEntry> entryCollection = entries.values();
            FileSystemEntry[] archiveEntries = new FileSystemEntry[entryCollection.size()];
            entryCollection.toArray(archiveEntries);
            Arrays.sort(archiveEntries, entryComparator);

            for (FileSystemEntry child : archiveEntries) {
                this.adapter.add(child);
            }

        }
    }

    /**
     * An empty set does nothing. Otherwise the names are copied into selectedNames in the set's
     * iteration order before the picker opens, so onActivityResult can send them back.
     */
    private void extractItems(Set<FileSystemEntry> items, int requestCode) {
        if (!items.isEmpty()) {
            MainController.checkProStatus(this);

            selectedNames = new String[items.size()];
            Collections2.transform(items, new Function() {
                @Override
                public final Object apply(Object value) {
                    return ((FileSystemEntry) value).getName();
                }
            }).toArray(selectedNames);
            pickDestination(requestCode);
        }
    }

    /**
     * Opens this app's directory picker in the archive's parent directory and allows only writable
     * targets; the request code passes through unchanged to onActivityResult.
     */
    private void pickDestination(int requestCode) {
        Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY")
                .setComponent(new ComponentName(this, FileManagerActivity.class))
                .setData(FileUtils.toUri(new File(FileUtils.getParentPath(archiveRoot.getName()))));

        intent.putExtra("org.openintents.extra.TITLE", getString(R.string.extract_title));
        intent.putExtra("org.openintents.extra.BUTTON_TEXT", getString(R.string.extract_button));
        intent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onResult(SelectionState value) {
        SelectionState args = value;
        this.loadTask = null;
        this.homePath = FileUtils.getExternalStoragePath();
        this.archiveRoot = args.root;
        this.archiveComment = args.name;
        this.encrypted = args.selected;
        this.extractButton.setVisibility(View.VISIBLE);
        this.refreshList();
        this.updateButtons();
    }

    /**
     * These FileManagerHost members return null or false or have empty bodies, except getActivity,
     * which returns this activity.
     */
    @Override
    public AbsListView getListView() {
        return null;
    }

    @Override
    public MediaScannerFacade getMediaScannerFacade() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getCurrentPath() {
        return null;
    }

    @Override
    public MainController getNavigator() {
        return null;
    }

    @Override
    public JobDialogPresenter getJobDialogPresenter() {
        return null;
    }

    public void onScanStarted() {

    }

    public void onScanFinished() {

    }

    public void onEntryRemoved(String path) {

    }

    @Override
    public Intent createOpenIntent(File path) {
        return null;
    }

    @Override
    public void launchIntentForFile(Intent intent, File currentDirectory) {

    }

    public void dismissExtractDialog() {

    }

    @Override
    public void openPath(String path) {

    }

    public void onPathChanged(String oldPath, String newPath) {

    }

    public void onSelectionChanged(String path) {

    }

    @Override
    public void rememberArchivePassword(String jobId, String password) {

    }

    public void onEntryAdded(String path) {

    }

    @Override
    public void navigateTo(File file, boolean push) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public void setHighlightedFile(String fileName) {

    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public void updateTitle() {

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void openRemoteFile(String url, String name) {

    }

    @Override
    public void shareLink(String link) {

    }
}

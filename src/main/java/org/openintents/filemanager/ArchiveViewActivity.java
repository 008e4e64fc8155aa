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

import org.b1.android.archiver.R;
import org.openintents.distribution.DistributionLibraryActionBarActivity;

import unnamed.AndroidViewScope;
import unnamed.ArchiveEntry2;
import unnamed.ArchiveLoader;
import unnamed.ArchiveNames;
import unnamed.ArrayUtils;
import unnamed.Callback;
import unnamed.CharSplitter;
import unnamed.CollectionMapper;
import unnamed.EntryComparator;
import unnamed.FileListAdapter;
import unnamed.FileManagerHost;
import unnamed.FileSelection;
import unnamed.FileUtils;
import unnamed.JobDialogController;
import unnamed.ListSizing;
import unnamed.Mapper;
import unnamed.MainController;
import unnamed.StringUtils;

/**
 * Browses an archive prepared by a job, then returns the chosen extraction target and entries to
 * the caller through the activity result.
 */
public class ArchiveViewActivity extends DistributionLibraryActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Callback, FileManagerHost {
    private static final String[] EMPTY_NAMES = new String[0];

    private int jobId;
    private ArchiveLoader loadTask;
    private String archivePath;

    private ArchiveEntry2 archiveRoot;
    private String archiveComment;
    private boolean encrypted;

    private String currentPath;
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

    private Comparator<ArchiveEntry2> entryComparator;

    private String homePath;

    private boolean freshStart;

    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        jobId = getIntent().getIntExtra("JOB_ID", 0);
        // Default result is CANCELED but still carries JOB_ID, so leaving by back or close reports
        // which job was shown.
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
        entryComparator = new EntryComparator(PreferenceActivity.getSortField(this), PreferenceActivity.getSortOrder(this));
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        // Restored state may lack these keys; a missing path becomes "" (archive root) and missing
        // names become an empty array.
        currentPath = StringUtils.nullToEmpty(savedState == null ? null : savedState.getString("PATH"));
        selectedNames = ArrayUtils.orDefault(savedState == null ? null : savedState.getStringArray("NAMES"), EMPTY_NAMES);
        archivePath = ArchiveNames.normalize(this.getIntent().getStringExtra("ARCHIVE"));

        // The archive is loaded only if the job directory exists. Otherwise the activity finishes,
        // though the rest of onCreate still runs.
        java.io.File jobDir = FileUtils.jobDir(this, jobId);
        if (jobDir.exists()) {
            loadTask = new ArchiveLoader(jobDir, this);
            loadTask.execute();
        } else {
            finish();
        }

        actionHelper = new MainController(this, false);
        actionHelper.setup(false, false);
        // True only for a first creation, and cleared in onPause.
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
        // Stops a load that is still running. accept() clears loadTask once loading completes.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (actionHelper != null) {
            actionHelper.onDestroy();
        }

        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH", currentPath);
        outState.putStringArray("NAMES", selectedNames);
    }

    public void onBackPressed() {
        // Back leaves selection mode first, and only otherwise climbs one level, finishing at the
        // top.
        if (adapter.selectionMode) {
            adapter.setSelectionMode(false);
            updateButtons();
        } else {
            goUp();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 25, 26 and 28 are matched by id in onOptionsItemSelected, while extract and
        // multi-select are matched by item reference.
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
        // Relies on the items stored in onCreateOptionsMenu. The extract item mirrors the extract
        // button's enabled state.
        multiSelectItem.setVisible(!adapter.selectionMode);
        extractItem.setVisible(extractButton.isEnabled());
        commentItem.setVisible(!StringUtils.isEmpty(archiveComment));
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        if (item == extractItem) {
            extract();
            processed = true;
        } else if (item == multiSelectItem) {
            adapter.setSelectionMode(true);
            updateButtons();
            processed = true;
        } else if (item.getItemId() == 25) {
            String start = FileUtils.externalStoragePath();
            FileManagerActivity.showLocationPicker(this, start, new Callback() {
                @Override
                public final void accept(Object value) {
                    String path = (String) value;
                    // The result stays CANCELED, but GO_TO tells the caller where to navigate
                    // next.
                    setResult(RESULT_CANCELED, new Intent().putExtra("JOB_ID", jobId).putExtra("GO_TO", path));
                    finish();
                }
            });
            processed = true;
        } else if (item.getItemId() == 26) {
            finish();
            processed = true;
        } else if (item.getItemId() == 28) {
            // showDialog builds dialog 1 once and reuses it, so the message is the comment at
            // first show.
            showDialog(1);
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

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

    private void extract() {
        MainController.isUnlocked(this);
        // In selection mode only the selected entries are extracted (request 2). Otherwise the
        // whole archive is extracted (request 1) with no names.
        if (adapter.selectionMode) {
            extractItems(adapter.selectedItems, 2);
        } else {
            selectedNames = EMPTY_NAMES;
            pickDestination(1);
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean processed;
        if (adapter.selectionMode) {
            processed = false;
        } else {
            showItemOptions(adapter.getItem(position));
            processed = true;
        }

        return processed;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is always the synthetic "up" row that refreshList adds first.
        if (position == 0) {
            if (adapter.selectionMode) {
                adapter.setSelectionMode(false);
                updateButtons();
            }

            goUp();
        } else {
            ArchiveEntry2 entry = adapter.getItem(position);
            if (adapter.selectionMode) {
                adapter.toggleSelected(entry);
                updateButtons();
            } else if (entry.children != null) {
                currentPath = currentPath + '/' + entry.name;
                refreshList();
            } else {
                showItemOptions(entry);
            }
        }
    }

    /**
     * Request codes: 1 is the whole archive, 2 is extracting entries, 3 is extracting and opening.
     * Codes 2 and 3 also return the inner path and entry names.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests the controller does not consume fall through to the extraction handling below.
        if (actionHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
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
     * Option order must match the switch below: 0 multi-select, 1 extract, 2 extract and open.
     * Option 2 is offered only for files.
     */
    private void showItemOptions(final ArchiveEntry2 entry) {
        String[] options = new String[]{
                getResources().getString(R.string.menu_multi_select),
                getResources().getString(R.string.menu_extract)
        };
        ArchiveNames.requireAll(options);

        ArchiveNames.requireTrue(true);

        int capacity = ListSizing.initialCapacity(7L);
        List<CharSequence> messages = new ArrayList(capacity);
        Collections.addAll(messages, options);

        if (entry.children == null) {
            messages.add(getResources().getString(R.string.extract_and_open));
        }

        new AlertDialog.Builder(this)
                .setTitle(FileUtils.abbreviateName(entry.name))
                .setItems(messages.toArray(new CharSequence[messages.size()]), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                adapter.setSelectionMode(true);
                                adapter.toggleSelected(entry);
                                updateButtons();
                                break;
                            case 1:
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
        if (adapter.selectionMode) {
            extractButton.setText(R.string.extract_selected_files);
            extractButton.setEnabled(!adapter.selectedItems.isEmpty());
        } else {
            extractButton.setText(R.string.extract_whole_archive);
            extractButton.setEnabled(!archiveRoot.children.isEmpty());
        }

        // From API 11 the menu must be invalidated to re-run onPrepareOptionsMenu. Older versions
        // re-run it each time the menu opens.
        if (Build.VERSION.SDK_INT >= 11) {
            invalidateOptionsMenu();
        }

    }

    private void goUp() {
        // 47 is '/'. For example, "/a/b" becomes "/a", "/a" becomes "", and "" has no slash, so
        // the activity finishes.
        int lastSlash = currentPath.lastIndexOf(47);
        if (lastSlash < 0) {
            finish();
        } else {
            currentPath = currentPath.substring(0, lastSlash);
            refreshList();
        }
    }

    private void refreshList() {
        // Shows the archive name followed by the inner path.
        pathView.setText(this.archiveRoot.name + currentPath);
        ArchiveEntry2 parent = null;
        ArchiveEntry2 entry = this.archiveRoot;

        // Walk down the entry tree along the current path
        for (String name : CharSplitter.on('/').omitEmpty().split(this.currentPath)) {
            parent = entry;
            // A missing component or a file on the way makes entry null, and the activity then
            // closes.
            entry = entry == null ? null : entry.children == null ? null : entry.children.get(name);
        }

        // Null when the path no longer resolves to a directory.
        Map<String, ArchiveEntry2> entries = entry == null ? null : entry.children;
        if (entries == null) {
            finish();
        } else {
            this.adapter.clear();
            String parentName;
            // The up-row label names the level above. Directly under the root it is the archive's
            // base name; deeper it is the parent entry's name.
            if (parent != null) {
                if (parent == this.archiveRoot) {
                    parentName = FileUtils.getBaseName(this.archiveRoot.name);
                } else {
                    parentName = parent.name;
                }
            } else {
                // At the archive root it names the folder holding the archive, shown as the home
                // label for external storage and as "/" when the name is empty.
                String parentPath = FileUtils.getParentPath(this.archiveRoot.name);
                if (parentPath.equals(this.homePath)) {
                    parentName = this.getString(R.string.home_location);
                } else {
                    parentName = FileUtils.getBaseName(parentPath);
                }

                if (StringUtils.isEmpty(parentName)) {
                    parentName = "/";
                }
            }

            String parentDirName = this.getString(R.string.up_to_parent_folder, new Object[]{parentName});
            // The up row has no children and sits at position 0, which onItemClick treats
            // specially.
            this.adapter.add(new ArchiveEntry2(parentDirName, null, null, null));
            Collection<ArchiveEntry2> entryCollection = entries.values();
            ArchiveEntry2[] archiveEntries = new ArchiveEntry2[entryCollection.size()];
            entryCollection.toArray(archiveEntries);
            // Sorted with the field and order taken from preferences when the activity was
            // created.
            Arrays.sort(archiveEntries, entryComparator);

            for (ArchiveEntry2 child : archiveEntries) {
                this.adapter.add(child);
            }

        }
    }

    /**
     * An empty set does nothing. Only bare entry names are kept, and the caller pairs them with
     * currentPath.
     */
    private void extractItems(Set<ArchiveEntry2> items, int requestCode) {
        if (!items.isEmpty()) {
            MainController.isUnlocked(this);

            selectedNames = new String[items.size()];
            CollectionMapper.map(items, new Mapper() {
                @Override
                public final Object apply(Object value) {
                    return ((ArchiveEntry2) value).name;
                }
            }).toArray(selectedNames);
            pickDestination(requestCode);
        }
    }

    private void pickDestination(int requestCode) {
        // The directory picker starts in the folder containing the archive and offers only
        // writable directories.
        Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY")
                .setComponent(new ComponentName(this, FileManagerActivity.class))
                .setData(FileUtils.toUri(new File(FileUtils.getParentPath(archiveRoot.name))));

        intent.putExtra("org.openintents.extra.TITLE", getString(R.string.extract_title));
        intent.putExtra("org.openintents.extra.BUTTON_TEXT", getString(R.string.extract_button));
        intent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void accept(Object value) {
        FileSelection args = (FileSelection) value;
        this.loadTask = null;
        this.homePath = FileUtils.externalStoragePath();
        this.archiveRoot = args.node;
        this.archiveComment = args.label;
        this.encrypted = args.checked;
        this.extractButton.setVisibility(View.VISIBLE);
        this.refreshList();
        this.updateButtons();
    }

    @Override
    public AbsListView getListView() {
        return null;
    }

    @Override
    public AndroidViewScope getActionState() {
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
    public MainController getMenuHelper() {
        return null;
    }

    @Override
    public JobDialogController getOperations() {
        return null;
    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanFinished() {

    }

    @Override
    public void onEntryRemoved(String path) {

    }

    @Override
    public Intent createViewIntent(File path) {
        return null;
    }

    @Override
    public void startIntentSafely(Intent intent, File currentDirectory) {

    }

    @Override
    public void dismissExtractDialog() {

    }

    @Override
    public void navigateTo(String path) {

    }

    @Override
    public void onPathChanged(String oldPath, String newPath) {

    }

    @Override
    public void onSelectionChanged(String path) {

    }

    @Override
    public void putExtraString(String name, String value) {

    }

    @Override
    public void onEntryAdded(String path) {

    }

    @Override
    public void setPendingFile(File file) {

    }

    @Override
    public void refreshDirectory() {

    }

    @Override
    public boolean isStarted() {
        return false;
    }
}

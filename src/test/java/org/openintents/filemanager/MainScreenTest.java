/*
 * Exercises FileManagerActivity on a temporary tree: root holds sub/inner.txt, a.txt of 300 bytes,
 * b.txt of 20 bytes and .hidden. Each test starts the activity with an action and usually root as
 * data, then polls with awaitListing until the grid shows an exact ordered list of names, because
 * the listing is delivered through the main looper after a background scan. tap, pathButton,
 * option menu clicks and dialog buttons drive the screen. Assertions read currentDirectory,
 * toasts, dialogs, result intents and started intents. The expected lists show ".." first, then
 * folders, then files, with .hidden left out by default.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.b1.android.filemanager.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.filemanager.search.SearchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.FileUtils;

/** The main screen listing a folder: path bar, go up, go-to dialog, settings, pick modes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so folderSurvivesRecreation can recreate the same activity through its controller.
     */
    private ActivityController<FileManagerActivity> controller;
    private FileManagerActivity activity;
    private File root;
    private File sub;

    @Before
    public void folders() throws Exception {
        root = tmp.newFolder("root");
        sub = new File(root, "sub");
        sub.mkdir();
        Files.write(new File(sub, "inner.txt").toPath(), new byte[1]);
        // The sizes differ on purpose: sorting by size must put b.txt (20 bytes) before a.txt (300
        // bytes), and .hidden (1 byte) before both once it is shown.
        Files.write(new File(root, "a.txt").toPath(), new byte[300]);
        Files.write(new File(root, "b.txt").toPath(), new byte[20]);
        Files.write(new File(root, ".hidden").toPath(), new byte[1]);
    }

    private void start(String action) {
        // Root is passed as a file URI in the intent data, which is the folder the screen opens
        // on.
        start(new Intent(action).setData(Uri.fromFile(root)));
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(FileManagerActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Reads the shown names in adapter order, including the ".." entry when there is one.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        GridView grid = (GridView) activity.getListView();
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            names.add(((IconifiedText) grid.getAdapter().getItem(p)).getText());
        }
        return names;
    }

    /** Lets the scanner thread deliver until the grid shows these entries. */
    private void awaitListing(String... expected) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds in all,
        // ending as soon as the names match exactly; the assertion afterwards reports the last
        // list seen.
        for (int i = 0; i < 500 && !Arrays.asList(expected).equals(names()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(expected), names());
    }

    private void tap(String name) {
        // The index in names() equals the adapter position, which is also passed as the item id;
        // an absent name gives -1.
        int p = names().indexOf(name);
        activity.getListView().performItemClick(null, p, p);
    }

    /**
     * Searches only direct Button children of the path bar by their text, and fails the test when
     * none matches.
     */
    private Button pathButton(String text) {
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.directory_buttons);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View b = bar.getChildAt(i);
            if (b instanceof Button && text.equals(((Button) b).getText().toString())) return (Button) b;
        }
        throw new AssertionError("no path button " + text);
    }

    @Test
    public void listsFolderEntersSubfolderAndReturnsByPathBar() throws Exception {
        start(Intent.ACTION_VIEW);
        awaitListing("..", "sub", "a.txt", "b.txt");
        tap("sub");
        awaitListing("..", "inner.txt");
        pathButton("root").performClick();
        awaitListing("..", "sub", "a.txt", "b.txt");
        // The root button of the path bar must change currentDirectory itself, not only the grid.
        assertEquals(root, activity.currentDirectory);
        ((LinearLayout) activity.findViewById(R.id.directory_buttons)).getChildAt(0).performClick();
        // The first button of the path bar always leads to the external storage path, whatever
        // folder the intent opened.
        assertEquals(FileUtils.getExternalStoragePath(), activity.getCurrentPath());
    }

    @Test
    public void goUpAndGoToDialog() throws Exception {
        start(Intent.ACTION_VIEW);
        awaitListing("..", "sub", "a.txt", "b.txt");
        tap("sub");
        awaitListing("..", "inner.txt");
        tap("..");
        awaitListing("..", "sub", "a.txt", "b.txt");
        tap("sub");
        awaitListing("..", "inner.txt");
        // Back goes up one folder here rather than closing the screen, as the listing shows.
        activity.onBackPressed();
        awaitListing("..", "sub", "a.txt", "b.txt");

        shadowOf(activity).clickMenuItem(25);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText path = find(dialog, EditText.class);
        // The go-to dialog opened by menu item 25 is pre-filled with the absolute path of the
        // current folder.
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        path.setText(new File(root, "missing").getPath());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.folder_not_found, new File(root, "missing").getPath()),
                ShadowToast.getTextOfLatestToast());
        // A path that does not exist gives a toast naming that path and leaves the current folder
        // unchanged.
        assertEquals(root, activity.currentDirectory);

        shadowOf(activity).clickMenuItem(25);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog, EditText.class).setText(sub.getPath());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitListing("..", "inner.txt");

        // The current folder's own path-bar button asks for a path too.
        pathButton("sub").performClick();
        // Comparing with the previous dialog makes sure a fresh dialog was shown rather than the
        // earlier one.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newFolderFromOptionsMenu() throws Exception {
        start(Intent.ACTION_VIEW);
        awaitListing("..", "sub", "a.txt", "b.txt");
        shadowOf(activity).clickMenuItem(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog, EditText.class).setText("made");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new folder sorts among the folders, ahead of sub and before all files.
        awaitListing("..", "made", "sub", "a.txt", "b.txt");
        assertTrue(new File(root, "made").isDirectory());
    }

    @Test
    public void settingsSortBySizeShowHiddenAndColumns() throws Exception {
        start(Intent.ACTION_VIEW);
        awaitListing("..", "sub", "a.txt", "b.txt");
        // The settings screen is a separate activity; the file list already started picks up each
        // change without restarting, as the later listings show.
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        ((ListPreference) settings.findPreference("sortby")).setValue("2");
        // With sort value "2", the expected order is by size: b.txt (20) comes before a.txt (300),
        // while sub still precedes all files.
        awaitListing("..", "sub", "b.txt", "a.txt");
        ((CheckBoxPreference) settings.findPreference("displayhiddenfiles")).setChecked(true);
        awaitListing("..", "sub", ".hidden", "b.txt", "a.txt");
        ((CheckBoxPreference) settings.findPreference("ascending")).setChecked(false);
        // Descending reverses only the files, to a.txt (300), b.txt (20), .hidden (1); ".." and
        // sub stay in front.
        awaitListing("..", "sub", "a.txt", "b.txt", ".hidden");
        ((ListPreference) settings.findPreference("view_mode")).setValue("3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((GridView) activity.getListView()).getNumColumns());
    }

    @Test
    public void pickDirectoryReturnsChosenFolder() throws Exception {
        ArrayList<Uri> remote = new ArrayList<Uri>(Arrays.asList(Uri.parse("ftp://host/f.txt")));
        start(new Intent(FileManagerActivity.ACTION_PICK_DIRECTORY).setData(Uri.fromFile(root))
                .putParcelableArrayListExtra("selectedListItems", remote));
        // In pick-directory mode only ".." and folders are listed.
        awaitListing("..", "sub");
        ((EditText) activity.findViewById(R.id.filename)).setText("missing");
        activity.findViewById(R.id.button_pick).performClick();
        // A typed name that does not exist in the folder must not end the screen.
        assertFalse(activity.isFinishing());
        tap("sub");
        awaitListing("..");
        activity.findViewById(R.id.button_pick).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(sub), shadowOf(activity).getResultIntent().getData());
        // The incoming selectedListItems list is handed back unchanged beside the chosen folder.
        assertEquals(remote, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedListItems"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadReturnsFolderAndCheckedFiles() throws Exception {
        start(FileManagerActivity.ACTION_UPLOAD);
        // Upload mode lists no ".." entry, and tapping a file checks it rather than opening it.
        awaitListing("sub", "a.txt", "b.txt");
        tap("b.txt");
        activity.findViewById(R.id.button_pick).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(root.getAbsolutePath(), result.getStringExtra("current_directory"));
        // The result carries the folder as a plain absolute path and the checked entries as bare
        // names.
        assertEquals(Arrays.asList("b.txt"), result.getStringArrayListExtra("selectedListItems"));
    }

    @Test
    public void searchOpensFromOptionsMenu() throws Exception {
        start(Intent.ACTION_VIEW);
        shadowOf(activity).clickMenuItem(33);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen receives the current folder as a plain path.
        assertEquals(root.getAbsolutePath(), search.getStringExtra("current_directory"));
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        // "Show in folder" on a hit opens the hit's folder.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra("menu_item_id", 34).putExtra("context_file", new File(sub, "inner.txt").getPath()));
        awaitListing("..", "inner.txt");
    }

    @Test
    public void tapOpensFileAndArchiveChoiceIsRemembered() throws Exception {
        // The archive holds one empty entry; it only has to be a zip file for the screen to ask
        // how to open it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "x.zip")));
        zip.putNextEntry(new ZipEntry("e.txt"));
        zip.close();
        start(Intent.ACTION_VIEW);
        awaitListing("..", "sub", "a.txt", "b.txt", "x.zip");
        tap("a.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "a.txt")), view.getData());

        tap("x.zip");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking "remember" before pressing the negative button stores that choice.
        find(ask, CheckBox.class).setChecked(true);
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(PreferenceActivity.isRememberChoice(activity));
        tap("x.zip");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The second tap goes straight to the chooser, and the latest dialog is still the first
        // one, so no new question was shown.
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void folderSurvivesRecreation() throws Exception {
        start(Intent.ACTION_VIEW);
        awaitListing("..", "sub", "a.txt", "b.txt");
        tap("sub");
        awaitListing("..", "inner.txt");
        // Recreation builds a new activity instance, so the reference is replaced; the folder must
        // come back as sub, not as the intent's root.
        activity = controller.recreate().get();
        awaitListing("..", "inner.txt");
        assertEquals(sub, activity.currentDirectory);
    }
}

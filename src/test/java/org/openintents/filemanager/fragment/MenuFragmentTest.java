/*
 * Tests the main screen's side menu, an expandable list whose groups these tests index as places
 * (0), bookmarks (1), networks (2) and settings (3). Each test opens the file screen on a
 * temporary folder holding one subfolder and two small files, then acts through real views:
 * long-press context menus on the file grid, popups behind each menu row's button, and the dialogs
 * those open. Results are checked against the adapter's titles, the screen's current path, the
 * bookmarks provider or the next started activity.
 */
package org.openintents.filemanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.openintents.filemanager.ScreenDriver.find;
import static org.openintents.filemanager.ScreenDriver.popupItem;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.b1.android.filemanager.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.filemanager.BookmarksProvider;
import org.openintents.filemanager.ConnectionSettingsActivity;
import org.openintents.filemanager.FileManagerActivity;
import org.openintents.filemanager.IconifiedText;
import org.openintents.filemanager.PreferenceActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.FileUtils;
import unnamed.MenuAdapter;

/** The main screen's side menu: places, bookmarks, settings and the add-network button. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FileManagerActivity activity;
    private ExpandableListView menu;
    private File root;

    @Before
    public void start() throws Exception {
        root = tmp.newFolder("root");
        new File(root, "sub").mkdir();
        Files.write(new File(root, "a.txt").toPath(), new byte[3]);
        Files.write(new File(root, "b.txt").toPath(), new byte[3]);
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent().setData(Uri.fromFile(root))).setup().get();
        menu = (ExpandableListView) activity.getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment).getView();
    }

    /**
     * Runs all queued main-thread work, then sleeps briefly so work on other threads can post its
     * results before the next check.
     */
    private static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** Long-presses the named entry of the listed folder and picks the context menu item. */
    private void contextAction(String name, int menuId) throws Exception {
        // Polls up to 500 rounds, about 5 s of sleeps, because the folder listing can fill in
        // after the activity starts.
        AbsListView grid = activity.getListView();
        for (int i = 0; i < 500; i++) {
            idle();
            for (int p = 0; p < grid.getChildCount(); p++) {
                // Visible child p sits at adapter position firstVisible + p, so only rows
                // currently laid out are searched.
                if (name.equals(((IconifiedText) grid.getItemAtPosition(grid.getFirstVisiblePosition() + p)).getText())) {
                    // Keeping the previous dialog lets the assert prove the long-press opened a
                    // new context-menu dialog instead of finding an old one.
                    AlertDialog before = dialog();
                    grid.showContextMenuForChild(grid.getChildAt(p));
                    assertNotSame(before, dialog());
                    ListView items = dialog().getListView();
                    for (int m = 0; m < items.getCount(); m++) {
                        // Items are matched by id rather than position, so menu order does not
                        // matter; a missing id fails at once instead of polling on.
                        if (((MenuItem) items.getItemAtPosition(m)).getItemId() == menuId) {
                            items.performItemClick(null, m, m);
                            idle();
                            return;
                        }
                    }
                    throw new AssertionError("no context menu item " + menuId);
                }
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /**
     * Reads titles from the adapter rather than the views, so rows scrolled out of sight are
     * included; an empty group yields an empty list.
     */
    private List<String> titles(int group) {
        MenuAdapter adapter = (MenuAdapter) menu.getExpandableListAdapter();
        List<String> titles = new ArrayList<String>();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) titles.add(adapter.getChildItem(group, c).getTitle());
        return titles;
    }

    private void clickChild(int group, int child) {
        // Expanding first gives the child a flat list position, which a collapsed group's children
        // lack.
        menu.expandGroup(group);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
    }

    /** Row of the side menu as laid out on screen (group row when child < 0). */
    private View row(int group, int child) throws Exception {
        menu.expandGroup(group);
        idle();
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // getChildAt counts only laid-out rows, so the flat position is shifted by the first
        // visible one; a row scrolled off screen yields null.
        return menu.getChildAt(menu.getFlatListPosition(packed) - menu.getFirstVisiblePosition());
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses OK on the showing dialog. */
    private static void ok() throws Exception {
        // The button is looked up on the latest dialog, so a dialog must be showing.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void bookmarkFromContextMenuShowsInDrawerAndOpens() throws Exception {
        // Context item 20 adds the long-pressed entry to group 1, in the order the entries are
        // added.
        contextAction("sub", 20);
        contextAction("a.txt", 20);
        assertEquals(Arrays.asList("sub", "a.txt"), titles(1));
        clickChild(1, 0);
        // Clicking a folder bookmark navigates into that folder.
        assertEquals(new File(root, "sub").getAbsolutePath(), activity.getCurrentPath());
        // A bookmarked file opens its folder.
        clickChild(1, 1);
        assertEquals(root.getAbsolutePath(), activity.getCurrentPath());
    }

    @Test
    public void bookmarkRenameDeleteAndMultiDelete() throws Exception {
        contextAction("sub", 20);
        contextAction("a.txt", 20);
        contextAction("b.txt", 20);
        // Each bookmark row has its own menu button, whose popup offers rename, delete and
        // settings items.
        row(1, 0).findViewById(R.id.menu_row_menu_button).performClick();
        popupItem(R.id.menu_network_item_rename);
        ((EditText) dialog().findViewById(R.id.foldername)).setText("Docs");
        ok();
        // Only the first title changes, and the other bookmarks keep their order.
        assertEquals(Arrays.asList("Docs", "a.txt", "b.txt"), titles(1));

        row(1, 1).findViewById(R.id.menu_row_menu_button).performClick();
        popupItem(R.id.menu_network_item_delete);
        ok();
        assertEquals(Arrays.asList("Docs", "b.txt"), titles(1));

        row(1, 0).findViewById(R.id.menu_row_menu_button).performClick();
        // On a bookmark row, the settings item opens a multiple-choice list; ticking both
        // remaining rows and pressing OK deletes them.
        popupItem(R.id.menu_network_item_settings);
        AlertDialog several = dialog();
        several.getListView().performItemClick(null, 0, 0);
        several.getListView().performItemClick(null, 1, 1);
        several.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The provider itself is queried, so the deletion is checked in storage as well as in the
        // menu.
        Cursor left = activity.getContentResolver().query(BookmarksProvider.CONTENT_URI, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        assertEquals(Arrays.asList(), titles(1));
    }

    @Test
    public void placesOpenHomeAndOtherLocation() throws Exception {
        // The first place is the external storage root.
        clickChild(0, 0);
        assertEquals(FileUtils.getExternalStoragePath(), activity.getCurrentPath());
        // The last place opens a dialog that asks for a path; entering the temporary folder and
        // pressing OK navigates there.
        clickChild(0, titles(0).size() - 1);
        find(dialog(), EditText.class).setText(root.getPath());
        ok();
        assertEquals(root.getAbsolutePath(), activity.getCurrentPath());
    }

    @Test
    public void settingsGroupOpensSettingsScreen() throws Exception {
        // The settings entry is a group row, so it is clicked by its group's flat position rather
        // than as a child.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 3);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // Building the started activity from its intent checks that the settings screen can start
        // from it.
        Robolectric.buildActivity(PreferenceActivity.class, settings).setup();
    }

    @Test
    public void addNetworkButtonOpensConnectionSettings() throws Exception {
        // The add button sits on the network group's header row, which row() reaches with child
        // -1.
        row(2, -1).findViewById(R.id.menu_group_add_button).performClick();
        popupItem(R.id.menu_add_network_ftp);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectionSettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(ConnectionSettingsActivity.class, settings).setup();
    }
}

package org.openintents.filemanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import org.b1.android.filemanager.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The UI-driving steps the screen tests share: wait while idling the main looper, find views, answer dialogs. */
public final class ScreenDriver {
    /** The framework's own showDialog: it builds a managed dialog's views before onPrepareDialog, Robolectric's does not. */
    @ForType(android.app.Activity.class)
    public interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);
    }

    /** The alert dialog awaitDialog returned last (dialogs of an earlier test are never shown again). */
    private static Dialog seen;

    private ScreenDriver() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the popup menu just shown. */
    public static void popupItem(int id) throws Exception {
        idle();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (((MenuItem) list.getAdapter().getItem(p)).getItemId() == id) {
                list.performItemClick(null, p, p);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + id);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The started service runStartedServices keeps, one instance as on a device. */
    private static Service running;

    /** Hands the intents started so far for services of the type to one running instance, as the system would (the other started services are dropped). */
    public static void runStartedServices(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                if (!type.isInstance(running) || running.getApplication() != RuntimeEnvironment.getApplication()) {
                    running = Robolectric.buildService(type).create().get();
                }
                running.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** First view of the type in the tree, depth first. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** First view of the type in the dialog. */
    public static <T extends View> T find(Dialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Position of the named entry once the main screen lists the folder. */
    static int pos(FileManagerActivity activity, String name) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            ListAdapter adapter = activity.getListView().getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                if (name.equals(((IconifiedText) adapter.getItem(p)).getText())) return p;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not listed: " + name);
    }

    /** Long-press menu item on the named entry of the listed folder. */
    static void contextAction(FileManagerActivity activity, String name, int menuId) throws Exception {
        int p = pos(activity, name);
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, p, p);
        activity.onContextItemSelected(new RoboMenuItem(menuId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        });
    }

    /** Waits for the next alert dialog (not a progress dialog) to show. */
    static AlertDialog awaitDialog() throws Exception {
        for (int i = 0; i < 1500; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != seen && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                seen = d;
                return (AlertDialog) d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    /** Types the text into the next dialog and presses OK. */
    static void answer(String text) throws Exception {
        AlertDialog d = awaitDialog();
        if (text != null) find(d, EditText.class).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the job's result dialog, returns its title and closes it. */
    static String result() throws Exception {
        AlertDialog d = awaitDialog();
        String title = String.valueOf(shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return title;
    }

    /** Position of the named file once the connection screen lists it. */
    static int waitForRow(ConnectionActivity activity, String name) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.file_list);
        int[] position = {-1};
        waitFor(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                Cursor c = (Cursor) grid.getAdapter().getItem(i);
                if (name.equals(c.getString(c.getColumnIndex("_display_name")).split("\0")[0])) position[0] = i; // clouds add "\0id"
            }
            return position[0] >= 0;
        });
        return position[0];
    }

    /** Taps the file in the listing and picks {@code item} (if not -1) of its actions dialog (download, download to, rename, delete, details). */
    static void tapFileAction(ConnectionActivity activity, String name, int item) throws Exception {
        int position = waitForRow(activity, name);
        GridView grid = (GridView) activity.findViewById(R.id.file_list);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> { // a tap while the listing still loads is ignored
            grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
            return item < 0 || ShadowAlertDialog.getLatestAlertDialog() != before;
        });
        if (item >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Uploads the local file through the menu's upload (31) and the picker's answer; returns the picker's intent. */
    static Intent upload(ConnectionActivity activity, File local) throws Exception {
        shadowOf(activity).clickMenuItem(31);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("current_directory", local.getParent())
                .putStringArrayListExtra("selectedListItems", new ArrayList<>(Collections.singletonList(local.getName()))));
        okResult(R.string.uploading_success);
        return picker;
    }

    /** Renames the file through its actions' "rename" dialog (managed dialog 3). */
    static void rename(ConnectionActivity activity, String from, String to) throws Exception {
        tapFileAction(activity, from, -1);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        reflector(ManagedDialogs.class, activity).showDialog(3, null);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.foldername)).setText(to);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okResult(R.string.file_renamed);
    }

    /** Deletes the file through its actions dialog's item {@code item} and the confirmation. */
    static void delete(ConnectionActivity activity, String name, int item) throws Exception {
        tapFileAction(activity, name, item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okResult(R.string.file_deleted);
    }

    /** Makes a folder through the menu's "new folder" dialog (managed dialog 1). */
    static void newFolder(ConnectionActivity activity, String name) throws Exception {
        reflector(ManagedDialogs.class, activity).showDialog(1, null);
        AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) folder.findViewById(R.id.foldername)).setText(name);
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okResult(R.string.folder_created);
    }

    /** Waits for the job's result dialog with the given title and confirms it, which releases the job. */
    static void okResult(int title) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(title);
        AlertDialog[] result = {null};
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) result[0] = (AlertDialog) d;
            }
            return result[0] != null;
        });
        result[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}

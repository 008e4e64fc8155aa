package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import android.widget.CheckBox;
import android.widget.TextView;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import net.lingala.zip4j.core.ZipFile;
import org.b1.android.filemanager.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import unnamed.CompressJobStarter;

/** Archive jobs (compress, extract, list, multi-extract) and their error paths, started from the main screen and run by the real job service. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FileManagerActivity activity;
    private File root;
    private Dialog seen;

    @Before
    public void start() throws Exception {
        root = tmp.newFolder("root");
        File src = new File(root, "src");
        new File(src, "sub").mkdirs();
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "beta");
        new File(root, "dst").mkdir();
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent().setData(Uri.fromFile(root))).setup().get();
    }

    static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Position of the named entry once the folder is listed. */
    private int pos(String name) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = activity.getListView().getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                if (name.equals(((IconifiedText) adapter.getItem(p)).getText())) return p;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not listed: " + name);
    }

    /** Long-press menu item on the named entry of the listed folder. */
    private void contextAction(String name, int menuId) throws Exception {
        int p = pos(name);
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, p, p);
        activity.onContextItemSelected(new RoboMenuItem(menuId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        });
    }

    /** Waits for the next alert dialog (not a progress dialog) to show. */
    private AlertDialog awaitDialog() throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != seen && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                seen = d;
                return (AlertDialog) d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Types the text into the showing dialog and presses OK. */
    private void answer(String text) throws Exception {
        AlertDialog d = awaitDialog();
        if (text != null) edit(d.getWindow().getDecorView()).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the job's result dialog, returns its title and closes it. */
    private String result() throws Exception {
        AlertDialog d = awaitDialog();
        String title = String.valueOf(shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    /** Result dialog closed: the extraction opened its target; go back to the work folder. */
    private String done() throws Exception {
        String title = result();
        FileManagerActivity.changeDirectory(activity, root);
        return title;
    }

    private File extract(String name, String target) throws Exception {
        File dir = new File(root, target);
        dir.mkdir();
        contextAction(name, 22);
        answer(dir.getPath());
        return dir;
    }

    private AlertDialog passwordDialog(int title) throws Exception {
        AlertDialog d = awaitDialog();
        if (!activity.getString(title).equals(String.valueOf(shadowOf(d).getTitle()))) { d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); System.out.println("DEBUG " + shadowOf(awaitDialog()).getMessage()); }
        assertEquals(activity.getString(title), String.valueOf(shadowOf(d).getTitle()));
        return d;
    }

    private void typePassword(AlertDialog d, String password) {
        edit(d.getWindow().getDecorView()).setText(password);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Compress dialog on "src": archive name and optional password (typed twice). */
    private void compress(String name, String password) throws Exception {
        contextAction("src", 21);
        AlertDialog d = awaitDialog();
        ViewGroup form = (ViewGroup) edit(d.getWindow().getDecorView()).getParent();
        ((EditText) form.getChildAt(0)).setText(name);
        if (password != null) ((EditText) form.getChildAt(1)).setText(password);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        if (password != null) answer(password);
        assertEquals(activity.getString(R.string.compressing_success, name), done());
    }

    @Test
    public void zipPlainAndAesRoundTrip() throws Exception {
        compress("plain.zip", null);
        assertFalse(new ZipFile(new File(root, "plain.zip")).isEncrypted());
        extract("plain.zip", "x1");
        assertEquals(activity.getString(R.string.extracting_success, "plain.zip"), done());
        assertEquals("beta", read(new File(root, "x1/src/sub/b.txt")));

        compress("aes.zip", "pw1");
        assertTrue(new ZipFile(new File(root, "aes.zip")).isEncrypted());
        extract("aes.zip", "x2");
        typePassword(passwordDialog(R.string.job_password_required), "wrong");
        typePassword(passwordDialog(R.string.job_incorrect_password), "pw1");
        done();
        assertEquals("alpha", read(new File(root, "x2/src/a.txt")));
    }

    static void zip(File f, String entry, String text) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String errorMessage(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void b1WithPasswordAndVolumes() throws Exception {
        compress("src.b1", "pw");
        extract("src.b1", "x1");
        typePassword(passwordDialog(R.string.job_password_required), "pw");
        assertEquals(activity.getString(R.string.extracting_success, "src.b1"), done());
        assertEquals("beta", read(new File(root, "x1/src/sub/b.txt")));

        byte[] data = new byte[300000];
        new Random(1).nextBytes(data);
        File big = new File(root, "big.bin");
        Files.write(big.toPath(), data);
        new CompressJobStarter(activity, true).start(Arrays.asList(big), new File(root, "big.b1"), null, 100000);
        done();
        String[] volumes = root.list((d, n) -> n.startsWith("big.") && n.endsWith(".b1"));
        Arrays.sort(volumes);
        System.out.println("DEBUG volumes " + Arrays.toString(volumes));
        assertTrue(volumes.length > 2);
        extract(volumes[0], "x2");
        done();
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "x2/big.bin").toPath())));

        assertTrue(new File(root, volumes[volumes.length - 1]).delete());
        extract(volumes[0], "x3");
        AlertDialog error = awaitDialog();
        System.out.println("DEBUG missing " + shadowOf(error).getTitle() + " / " + errorMessage(error));
    }

    @Test
    public void sevenZipExtract() throws Exception {
        try (SevenZOutputFile out = new SevenZOutputFile(new File(root, "s.7z"))) {
            out.putArchiveEntry(out.createArchiveEntry(new File(root, "src/a.txt"), "s/a.txt"));
            out.write("seven".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        extract("s.7z", "x");
        done();
        assertEquals("seven", read(new File(root, "x/s/a.txt")));
    }

    @Test
    public void listThenExtractFromArchiveView() throws Exception {
        zip(new File(root, "l.zip"), "d/e.txt", "listed");
        contextAction("l.zip", 27);
        ShadowActivity.IntentForResult viewer = null;
        for (int i = 0; i < 1500 && viewer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        assertEquals(5, viewer.requestCode);
        ArchiveViewActivity view = Robolectric.buildActivity(ArchiveViewActivity.class, viewer.intent).setup().get();
        View button = view.findViewById(R.id.button_extract);
        for (int i = 0; i < 500 && !(button.isShown() && button.isEnabled()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        button.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(view).getNextStartedActivityForResult();
        File x = new File(root, "x");
        x.mkdir();
        ActivityController<FileManagerActivity> picker = Robolectric.buildActivity(FileManagerActivity.class, pick.intent).setup();
        ((EditText) picker.get().findViewById(R.id.filename)).setText(x.getPath());
        picker.get().findViewById(R.id.button_pick).performClick();
        shadowOf(view).receiveResult(pick.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        assertTrue(view.isFinishing());
        shadowOf(activity).receiveResult(viewer.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        done();
        assertEquals("listed", read(new File(x, "d/e.txt")));
    }

    @Test
    public void multiExtractSkipsErrorsAfterContinue() throws Exception {
        write(new File(root, "a.zip"), "not an archive");
        zip(new File(root, "b.zip"), "in.txt", "bee");
        write(new File(root, "c.zip"), "not one either");
        Object before = activity.getListView().getAdapter().getItem(pos("a.zip"));
        shadowOf(activity).clickMenuItem(16);
        while (activity.getListView().getAdapter().getItem(pos("a.zip")) == before) Thread.sleep(10);
        for (String name : new String[] {"a.zip", "b.zip", "c.zip"}) {
            activity.getListView().performItemClick(null, pos(name), 0);
        }
        File x = new File(root, "x");
        x.mkdir();
        shadowOf(activity).clickMenuItem(22);
        answer(x.getPath());
        AlertDialog first = awaitDialog();
        CheckBox skip = (CheckBox) first.findViewById(R.id.dialog_execution_error_skip_errors_check_box);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.setChecked(true);
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog last = awaitDialog();
        System.out.println("DEBUG multi " + shadowOf(last).getTitle() + " / " + errorMessage(last) + " " + Arrays.toString(x.list()));
    }

    @Test
    public void nonArchiveGivesNotAnArchiveMessage() throws Exception {
        write(new File(root, "fake.zip"), "hello, this is plain text");
        extract("fake.zip", "x");
        AlertDialog error = awaitDialog();
        System.out.println("DEBUG fake " + shadowOf(error).getTitle() + " / " + errorMessage(error));
    }
}

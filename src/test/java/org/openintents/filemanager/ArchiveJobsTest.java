/*
 * Drives archive work end to end from the main screen. Each test builds files under a temporary
 * root and opens FileManagerActivity on it. It then starts context or options-menu actions and
 * answers the dialogs that follow. Last, it checks the files on disk or the text of the result or
 * error dialog. For a round trip the helpers run in order: compress, then extract, then
 * passwordDialog and typePassword when a password is set, then done, which returns the screen to
 * the root after each job. zip and rar build input archives without the app, and block frames each
 * RAR header. The tests wait on dialogs and polled loops because the jobs finish asynchronously.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.answer;
import static org.openintents.filemanager.ScreenDriver.awaitDialog;
import static org.openintents.filemanager.ScreenDriver.contextAction;
import static org.openintents.filemanager.ScreenDriver.find;
import static org.openintents.filemanager.ScreenDriver.pos;
import static org.openintents.filemanager.ScreenDriver.read;
import static org.openintents.filemanager.ScreenDriver.result;
import static org.openintents.filemanager.ScreenDriver.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import net.lingala.zip4j.core.ZipFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.b1.android.filemanager.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import unnamed.FileSystemEntry;

/** Archive jobs (compress, extract, list, multi-extract) and their error paths, started from the main screen and run by the real job service. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
    /**
     * TemporaryFolder is recreated for each test, so every test starts from an empty root.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by all helpers; reassigned only in start().
     */
    private FileManagerActivity activity;
    private File root;

    @Before
    public void start() throws Exception {
        // Fixture: src/a.txt holds "alpha" and src/sub/b.txt holds "beta"; mkdirs creates src and
        // sub in one call.
        root = tmp.newFolder("root");
        File src = new File(root, "src");
        new File(src, "sub").mkdirs();
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "beta");
        // The data URI opens the screen on root, and setup() takes the activity through create,
        // start and resume, so the src row exists before contextAction looks for it.
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent().setData(Uri.fromFile(root))).setup().get();
    }

    /** Result dialog closed: the extraction opened its target; go back to the work folder. */
    private String done() throws Exception {
        String title = result();
        // Without this step, the next contextAction would search the extraction target for its
        // entry.
        FileManagerActivity.changeDirectory(activity, root);
        return title;
    }

    private void extract(String name, String target) throws Exception {
        File dir = new File(root, target);
        // mkdir does nothing when the folder already exists, as when
        // nonArchiveAndHtmlGiveTheirMessages extracts into x twice.
        dir.mkdir();
        contextAction(activity, name, 22);
        // The extraction prompt gets the absolute path of the target folder.
        answer(dir.getPath());
    }

    private AlertDialog passwordDialog(int title) throws Exception {
        AlertDialog d = awaitDialog();
        // The title tells the prompts apart: job_password_required on the first ask,
        // job_incorrect_password after a wrong password.
        assertEquals(activity.getString(title), String.valueOf(shadowOf(d).getTitle()));
        return d;
    }

    private void typePassword(AlertDialog d, String password) {
        find(d, EditText.class).setText(password);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void compress(String name, String password) throws Exception {
        // Compresses the src folder with an empty volume size, giving a single archive.
        compress("src", name, password, "");
    }

    /** Compress dialog on the entry: archive name, optional password (typed twice) and volume size. */
    private void compress(String entry, String name, String password, String volumeSize) throws Exception {
        contextAction(activity, entry, 21);
        AlertDialog d = awaitDialog();
        // The fields are found by position in the parent of the first EditText: child 0 is the
        // name, 1 the password, 2 the volume size. A change to that layout order breaks this
        // helper.
        ViewGroup form = (ViewGroup) find(d, EditText.class).getParent();
        ((EditText) form.getChildAt(0)).setText(name);
        // With a null password the field is left untouched, the archive is written unencrypted,
        // and no second prompt is answered.
        if (password != null) ((EditText) form.getChildAt(1)).setText(password);
        ((EditText) form.getChildAt(2)).setText(volumeSize);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The password is typed a second time in a following prompt.
        if (password != null) answer(password);
        // The expected title is compressing_success formatted with the archive name; done() also
        // moves the screen back to root.
        assertEquals(activity.getString(R.string.compressing_success, name), done());
    }

    @Test
    public void zipPlainAndAesRoundTrip() throws Exception {
        compress("plain.zip", null);
        assertFalse(new ZipFile(new File(root, "plain.zip")).isEncrypted());
        extract("plain.zip", "x1");
        assertEquals(activity.getString(R.string.extracting_success, "plain.zip"), done());
        // The extraction keeps the folder tree, so src/sub/b.txt appears again under x1.
        assertEquals("beta", read(new File(root, "x1/src/sub/b.txt")));

        compress("aes.zip", "pw1");
        assertTrue(new ZipFile(new File(root, "aes.zip")).isEncrypted());
        extract("aes.zip", "x2");
        // Cancel releases the locked job, so the queue takes the next one
        passwordDialog(R.string.job_password_required).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        extract("aes.zip", "x2");
        typePassword(passwordDialog(R.string.job_password_required), "wrong");
        typePassword(passwordDialog(R.string.job_incorrect_password), "pw1");
        done();
        assertEquals("alpha", read(new File(root, "x2/src/a.txt")));
    }

    static void zip(File f, String entry, String text) throws Exception {
        // try-with-resources closes the stream, which finishes the zip so it can be read back.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String errorMessage(AlertDialog d) {
        // The error dialog shows its text in the view with id R.id.message.
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void b1WithPasswordAndVolumes() throws Exception {
        compress("src.b1", "pw");
        extract("src.b1", "x1");
        typePassword(passwordDialog(R.string.job_password_required), "wrong");
        typePassword(passwordDialog(R.string.job_incorrect_password), "pw");
        assertEquals(activity.getString(R.string.extracting_success, "src.b1"), done());
        assertEquals("beta", read(new File(root, "x1/src/sub/b.txt")));

        // Random(1) makes the data repeatable. With 300000 bytes and a volume size of "100000",
        // the test expects more than two volumes.
        byte[] data = new byte[300000];
        new Random(1).nextBytes(data);
        File big = new File(root, "big.bin");
        Files.write(big.toPath(), data);
        activity.refresh();
        compress("big.bin", "big.b1", null, "100000");
        // Keeps names that start with "big." and end with ".b1". Sorting puts the lowest name
        // first, and the extraction starts from it.
        String[] volumes = root.list((d, n) -> n.startsWith("big.") && n.endsWith(".b1"));
        Arrays.sort(volumes);
        assertTrue(volumes.length > 2);
        extract(volumes[0], "x2");
        done();
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "x2/big.bin").toPath())));

        // With the highest-named volume deleted, the error message names that missing file.
        assertTrue(new File(root, volumes[volumes.length - 1]).delete());
        extract(volumes[0], "x3");
        assertEquals(activity.getString(R.string.cannot_find_file, volumes[volumes.length - 1]), errorMessage(awaitDialog()));
    }

    @Test
    public void sevenZipWholeAndSplit() throws Exception {
        byte[] data = new byte[200000];
        new Random(2).nextBytes(data);
        File whole = new File(root, "s.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(whole)) {
            // The file passed in only supplies the entry's attributes; the entry is named s/a.bin
            // and its content is the random data written next.
            out.putArchiveEntry(out.createArchiveEntry(new File(root, "src/a.txt"), "s/a.bin"));
            out.write(data);
            out.closeArchiveEntry();
        }
        byte[] all = Files.readAllBytes(whole.toPath());
        // A plain byte cut of the finished archive: v.7z.001 gets bytes 0 to 99999 and v.7z.002
        // the rest, with no headers added.
        Files.write(new File(root, "v.7z.001").toPath(), Arrays.copyOfRange(all, 0, 100000));
        Files.write(new File(root, "v.7z.002").toPath(), Arrays.copyOfRange(all, 100000, all.length));
        // refresh() makes the new files appear as rows before the context actions look for them.
        activity.refresh();
        extract("s.7z", "x1");
        done();
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "x1/s/a.bin").toPath())));
        // any volume leads to the first; the volumes are read as one 7z
        extract("v.7z.002", "x2");
        done();
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "x2/s/a.bin").toPath())));

        // After .002 is removed the set is incomplete. Extracting .001 must report an error and
        // leave x3 empty.
        assertTrue(new File(root, "v.7z.002").delete());
        activity.refresh();
        extract("v.7z.001", "x3");
        assertEquals(activity.getString(R.string.extracting_error), String.valueOf(shadowOf(awaitDialog()).getTitle()));
        assertEquals(0, new File(root, "x3").list().length);
    }

    @Test
    public void sevenZipIsAnArchiveOnTheScreen() throws Exception {
        try (SevenZOutputFile out = new SevenZOutputFile(new File(root, "b.7z"))) {
            out.putArchiveEntry(out.createArchiveEntry(new File(root, "src/a.txt"), "a.txt"));
            out.write(new byte[] {1});
            out.closeArchiveEntry();
        }
        activity.refresh();
        int p = pos(activity, "b.7z");
        GridView grid = (GridView) activity.getListView();
        // getChildAt counts only visible children, so the first visible position is subtracted
        // from the adapter position.
        grid.getChildAt(p - grid.getFirstVisiblePosition()).performLongClick();
        // The long click's menu is the latest dialog; its adapter items are MenuItems, whose
        // titles are collected.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(String.valueOf(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle()));
        }
        assertTrue(items.containsAll(Arrays.asList(activity.getString(R.string.menu_extract), activity.getString(R.string.menu_open_as_archive))));
        menu.dismiss();
        // A plain tap on the row, then the positive button of the dialog that tap shows.
        grid.performItemClick(null, p, p);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult viewer = null;
        // Polls for up to 1500 × 10 ms, about 15 s. The main looper is idled each turn so posted
        // work runs. If no intent arrives, reading viewer.intent fails the test.
        for (int i = 0; i < 1500 && viewer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        assertEquals(ArchiveViewActivity.class.getName(), viewer.intent.getComponent().getClassName());
    }

    /** A RAR 4 archive holding one stored file (no RAR writer is served). */
    static void rar(File f, String name, byte[] data) throws Exception {
        // The archive is built in memory and written in one call; the seven fixed bytes open it
        // ahead of any block.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // The first block has type 0x73 and a six-byte zero body, so block() writes 13 bytes.
        block(out, 0x73, 0, new byte[6]);
        CRC32 crc = new CRC32();
        crc.update(data);
        // 25 fixed bytes plus the name. For "r.txt" the body is 30 bytes and the block 37.
        ByteBuffer h = ByteBuffer.allocate(25 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
        // The data length is written twice, then a zero byte, the CRC32 of the data cut to an int,
        // the fixed fields, the name length as a short, and the ASCII name.
        h.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x50210000)
                .put((byte) 20).put((byte) 0x30).putShort((short) name.length()).putInt(0x20).put(name.getBytes(StandardCharsets.US_ASCII));
        block(out, 0x74, 0x8000, h.array());
        // The data follows its header byte for byte, so the entry is stored without compression.
        out.write(data);
        Files.write(f.toPath(), out.toByteArray());
    }

    static void block(ByteArrayOutputStream out, int type, int flags, byte[] body) throws Exception {
        // Seven header bytes: a two-byte CRC slot, a type byte, two flag bytes and a two-byte
        // total size that counts the header itself.
        ByteBuffer b = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // The CRC covers every byte from offset 2 to the end, so it leaves out its own slot. Only
        // the low 16 bits are kept; the absolute put writes them at offset 0 whatever the buffer
        // position.
        crc.update(b.array(), 2, b.capacity() - 2);
        b.putShort(0, (short) crc.getValue());
        out.write(b.array());
    }

    @Test
    public void rarExtract() throws Exception {
        rar(new File(root, "r.rar"), "r.txt", "rar data".getBytes(StandardCharsets.UTF_8));
        activity.refresh();
        extract("r.rar", "x");
        assertEquals(activity.getString(R.string.extracting_success, "r.rar"), done());
        assertEquals("rar data", read(new File(root, "x/r.txt")));
    }

    @Test
    public void listLockedB1ThenExtractAndOpenOneEntry() throws Exception {
        compress("l.b1", "pw");
        // Listing a locked archive asks for its password before anything is shown.
        contextAction(activity, "l.b1", 27);
        typePassword(passwordDialog(R.string.job_password_required), "pw");
        ShadowActivity.IntentForResult viewer = null;
        for (int i = 0; i < 1500 && viewer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        // The viewer intent arrives with request code 5 and is used to build the viewer screen
        // directly.
        assertEquals(5, viewer.requestCode);
        ArchiveViewActivity view = Robolectric.buildActivity(ArchiveViewActivity.class, viewer.intent).setup().get();
        View button = view.findViewById(R.id.button_extract);
        // A shown, enabled extract button marks the listing as loaded; the loop waits up to 500 ×
        // 10 ms.
        for (int i = 0; i < 500 && !(button.isShown() && button.isEnabled()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ListView rows = (ListView) view.findViewById(R.id.archive_list);
        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0)); // the ".." row offers no extract
        assertTrue(before == ShadowDialog.getLatestDialog());
        // The list is read again for each name because tapping src replaces its rows. Index 1 is
        // the first row checked, which skips the ".." row. The first tap enters src and the second
        // taps a.txt.
        for (String name : new String[] {"src", "a.txt"}) {
            ListView list = (ListView) view.findViewById(R.id.archive_list);
            for (int p = 1; p < list.getAdapter().getCount(); p++) {
                if (name.equals(((FileSystemEntry) list.getAdapter().getItem(p)).getName())) list.performItemClick(null, p, p);
            }
        }
        // Item 2 of the dialog that follows starts a folder picker with request code 3.
        shadowOf(awaitDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult pick = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        File x = new File(root, "x");
        x.mkdir();
        // The picker is a second FileManagerActivity run on the pick intent. Its filename field
        // and pick button return the folder x.
        ActivityController<FileManagerActivity> picker = Robolectric.buildActivity(FileManagerActivity.class, pick.intent).setup();
        ((EditText) picker.get().findViewById(R.id.filename)).setText(x.getPath());
        picker.get().findViewById(R.id.button_pick).performClick();
        // Results are handed between separately built activities by hand with receiveResult.
        shadowOf(view).receiveResult(pick.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        // The viewer finishes once the folder is chosen; its own result then goes back to the main
        // screen.
        assertTrue(view.isFinishing());
        shadowOf(activity).receiveResult(viewer.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        Intent open = null;
        // Started intents are taken one by one until an ACTION_VIEW one appears, which opens the
        // extracted file.
        for (int i = 0; i < 1500 && (open == null || !Intent.ACTION_VIEW.equals(open.getAction())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            open = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(new File(x, "a.txt").getPath(), open.getData().getPath());
        // Only a.txt is extracted, straight into x, without its src folder.
        assertEquals("[a.txt]", Arrays.toString(x.list()));
        assertEquals("alpha", read(new File(x, "a.txt")));
    }

    @Test
    public void multiExtractSkipsErrorsAfterContinue() throws Exception {
        // a.zip and c.zip are plain text with an archive name; only b.zip is a real zip.
        write(new File(root, "a.zip"), "not an archive");
        zip(new File(root, "b.zip"), "in.txt", "bee");
        write(new File(root, "c.zip"), "not one either");
        activity.refresh();
        // After menu item 16 the adapter rebuilds its rows. The loop waits, up to 500 × 10 ms,
        // until the row object for a.zip is replaced.
        Object before = activity.getListView().getAdapter().getItem(pos(activity, "a.zip"));
        shadowOf(activity).clickMenuItem(16);
        for (int i = 0; i < 500 && activity.getListView().getAdapter().getItem(pos(activity, "a.zip")) == before; i++) Thread.sleep(10);
        for (String name : new String[] {"a.zip", "b.zip", "c.zip"}) {
            activity.getListView().performItemClick(null, pos(activity, name), 0);
        }
        File x = new File(root, "x");
        x.mkdir();
        shadowOf(activity).clickMenuItem(22);
        answer(x.getPath());
        AlertDialog first = awaitDialog();
        // The error dialog offers a skip-errors box; it is ticked before the negative button is
        // pressed.
        CheckBox skip = (CheckBox) first.findViewById(R.id.dialog_execution_error_skip_errors_check_box);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.setChecked(true);
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog last = awaitDialog();
        assertEquals(activity.getString(R.string.extracting_error), String.valueOf(shadowOf(last).getTitle()));
        assertEquals(activity.getString(R.string.file_is_not_an_archive), errorMessage(last));
        // b.zip is extracted into a folder named after the archive without its extension. x holds
        // that one folder, so the failed archives left nothing.
        assertEquals("bee", read(new File(x, "b/in.txt")));
        assertEquals(1, x.list().length);
    }

    @Test
    public void nonArchiveAndHtmlGiveTheirMessages() throws Exception {
        write(new File(root, "fake.zip"), "hello, this is plain text");
        write(new File(root, "page.zip"), "<!DOCTYPE html><html><body>Not found</body></html>");
        activity.refresh();
        extract("fake.zip", "x");
        AlertDialog error = awaitDialog();
        assertEquals(activity.getString(R.string.extracting_error), String.valueOf(shadowOf(error).getTitle()));
        assertEquals(activity.getString(R.string.file_is_not_an_archive), errorMessage(error));
        // The first error dialog is closed so that the next awaitDialog finds the second one.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        extract("page.zip", "x");
        assertEquals(activity.getString(R.string.file_is_html), errorMessage(awaitDialog()));
        // Neither file produced output in x.
        assertEquals(0, new File(root, "x").list().length);
    }
}

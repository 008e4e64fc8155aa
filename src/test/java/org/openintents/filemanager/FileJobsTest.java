/*
 * Tests the file-job flow from the main screen. Context actions choose copy, move or delete, the
 * folder prompt is answered, and the test checks the result title and the files on disk. Other
 * tests hand a job straight to the screen's job executor, open a content URI through ACTION_VIEW,
 * or save a job queue to execution.json before starting a new screen. These cover cancelling,
 * imports into Downloads, a delete queued behind a running copy, the last notification and a job
 * cut off by a restart. awaitProgress polls for a progress dialog of one exact class; the other
 * waits idle the main looper between short sleeps or use the waitFor helper.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.answer;
import static org.openintents.filemanager.ScreenDriver.awaitDialog;
import static org.openintents.filemanager.ScreenDriver.contextAction;
import static org.openintents.filemanager.ScreenDriver.okResult;
import static org.openintents.filemanager.ScreenDriver.pos;
import static org.openintents.filemanager.ScreenDriver.read;
import static org.openintents.filemanager.ScreenDriver.result;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.openintents.filemanager.ScreenDriver.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.b1.android.filemanager.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.executor.service.ExecutionService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.CopyJob;
import unnamed.CustomProgressDialog;
import unnamed.DownloadJob;
import unnamed.ExecutionThread;
import unnamed.JobList;
import unnamed.JobListJson;
import unnamed.TaskState;

/** Copy, move, delete and import jobs, cancelling a job and a job cut by a restart, started from the main screen and run by the real job service. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FileManagerActivity activity;
    private File root;

    @Before
    public void start() throws Exception {
        // Fixture: src holds a.txt ("alpha") and sub/b.txt ("beta"); dst starts empty.
        root = tmp.newFolder("root");
        File src = new File(root, "src");
        new File(src, "sub").mkdirs();
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "beta");
        new File(root, "dst").mkdir();
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent().setData(Uri.fromFile(root))).setup().get();
    }

    @Test
    public void copyMoveDeleteFromContextMenu() throws Exception {
        File dst = new File(root, "dst");
        contextAction(activity, "src", 11);
        answer(dst.getPath());
        assertEquals(activity.getString(R.string.file_copied), result());
        assertEquals("beta", read(new File(dst, "src/sub/b.txt")));
        // A copy leaves its source in place.
        assertEquals("alpha", read(new File(root, "src/a.txt")));
        // a copy into its own folder gets a new name
        contextAction(activity, "src", 11);
        // The target is the source's own parent, where the name src is taken, so the copy becomes
        // src-1.
        answer(root.getPath());
        result();
        assertEquals("beta", read(new File(root, "src-1/sub/b.txt")));

        contextAction(activity, "src", 10);
        // The target dst/src already exists from the first copy, so the moved folder ends up as
        // dst/src/src.
        answer(new File(dst, "src").getPath());
        assertEquals(activity.getString(R.string.file_moved), result());
        assertFalse(new File(root, "src").exists());
        assertEquals("alpha", read(new File(dst, "src/src/a.txt")));

        contextAction(activity, "dst", 6);
        // The delete prompt needs no path; answer(null) only confirms it.
        answer(null);
        assertEquals(activity.getString(R.string.file_deleted), result());
        assertFalse(new File(root, "dst").exists());
    }

    /** Waits for the job's progress dialog. */
    private ProgressDialog awaitProgress(Class<?> type) throws Exception {
        // Up to 1500 tries of 10 ms, about 15 s. Only the latest dialog is checked, and its class
        // must match exactly, so a plain ProgressDialog does not count when CustomProgressDialog
        // is asked for.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.getClass() == type && d.isShowing()) {
                return (ProgressDialog) d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no progress dialog");
    }

    @Test
    public void cancelFromProgressDialogDropsTheJob() throws Exception {
        // the import reads a stream that only ends when the job's thread is interrupted
        Uri uri = Uri.parse("content://org.example.other/shared/endless.bin");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new InputStream() {
            @Override public int read() throws IOException {
                try {
                    // Each read blocks for 60 s. An interrupt turns into InterruptedIOException,
                    // which ends the import; without one, read returns end of stream after the
                    // sleep.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return -1;
            }
        });
        // The job is given straight to the screen's executor, with id 5 and the endless URI as its
        // source.
        DownloadJob job = new DownloadJob();
        job.setId(5);
        job.setSource(uri.toString());
        activity.getJobDialogPresenter().getJobExecutor().execute(job, activity);
        // The neutral button of the job's progress dialog cancels the job.
        awaitProgress(CustomProgressDialog.class).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        for (int i = 0; i < 1500 && activity.getJobDialogPresenter().isDialogShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(activity.getJobDialogPresenter().isDialogShowing());
        // the "stopping" dialog was shown; no result or error dialog follows a cancel
        boolean stopping = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The exact-class test keeps the plain ProgressDialog shown while stopping apart from
            // the job's CustomProgressDialog.
            stopping |= d.getClass() == ProgressDialog.class;
            assertFalse(d.getClass() == AlertDialog.class && d.isShowing());
        }
        assertTrue(stopping);
        // The cancelled import saved nothing in Downloads.
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list().length);
    }

    @Test
    public void viewOfContentUriImportsIntoDownloads() throws Exception {
        Uri uri = Uri.parse("content://org.example.other/shared/report.txt");
        // The supplier returns a new stream on each call, so both imports read "report".
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream("report".getBytes(StandardCharsets.UTF_8)));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain");
        // ACTION_VIEW with this URI and type must resolve to FileManagerActivity.
        assertEquals(FileManagerActivity.class.getName(), activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // the same content imported twice is kept once
        for (int n = 0; n < 2; n++) {
            activity = Robolectric.buildActivity(FileManagerActivity.class, view).setup().get();
            // When the import is done the screen moves to Downloads; the test polls for that
            // change.
            for (int i = 0; i < 1500 && !downloads.equals(activity.currentDirectory); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(downloads, activity.currentDirectory);
            pos(activity, "report.txt");
        }
        // After two imports of the same content, Downloads holds a single file.
        assertEquals("[report.txt]", Arrays.toString(downloads.list()));
        assertEquals("report", read(new File(downloads, "report.txt")));
    }

    @Test
    public void deleteConfirmedWhileCopyRunsIsCarriedOutAfter() throws Exception {
        // 20 << 20 is 20,971,520 zero bytes, enough to keep the copy running while the delete is
        // started.
        Files.write(new File(root, "src/big.bin").toPath(), new byte[20 << 20]);
        write(new File(root, "old.txt"), "old");
        contextAction(activity, "src", 11);
        answer(new File(root, "dst").getPath());
        // Waiting for the copy's job dialog makes the delete prompt get confirmed while the copy
        // still runs.
        waitFor(() -> activity.getJobDialogPresenter().isDialogShowing());
        contextAction(activity, "old.txt", 6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The results arrive in order, first the copy and then the delete.
        okResult(R.string.file_copied);
        okResult(R.string.file_deleted);
        assertFalse(new File(root, "old.txt").exists());
        // The copy was not cut short: the big file has its full length at the target.
        assertEquals(20 << 20, new File(root, "dst/src/big.bin").length());
    }

    @Test
    public void notificationAfterFinishedJobIsTheCompleteOne() throws Exception {
        contextAction(activity, "src", 11);
        answer(new File(root, "dst").getPath());
        awaitDialog();
        // the job's thread ends after the result is out
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ExecutionThread));
        // Notification id 1 must carry the file_copied title.
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(activity.getString(R.string.file_copied), n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void copyCutByShutdownShowsAsFailedAfterRestart() throws Exception {
        CopyJob job = new CopyJob();
        job.setId(3);
        job.getSources().add(new File(root, "src").getPath());
        job.setTarget(new File(root, "dst").getPath());
        // The job is saved as RUNNING, as if the app stopped in the middle of it.
        job.setState(TaskState.RUNNING);
        JobList queue = new JobList();
        queue.getJobs().add(job);
        // The queue is written to the app's file under execution.json, which the new screen's job
        // service loads.
        write(activity.getFileStreamPath("execution.json"), JobListJson.toJson(queue));
        Application app = RuntimeEnvironment.getApplication();
        // Binds the service's component name to the binder of a real ExecutionService, so the
        // screen's bindService reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExecutionService.class),
                Robolectric.buildService(ExecutionService.class).create().get().onBind(new Intent()));
        // A new screen on root starts the service and shows the job's outcome.
        activity = Robolectric.buildActivity(FileManagerActivity.class, new Intent().setData(Uri.fromFile(root))).setup().get();
        AlertDialog d = awaitDialog();
        assertEquals(activity.getString(R.string.error_copying_file), String.valueOf(shadowOf(d).getTitle()));
        assertEquals(activity.getString(R.string.error_occured), ((TextView) d.findViewById(R.id.message)).getText().toString());
        // The interrupted copy is reported as failed; it is not run again, so dst/src is never
        // created.
        assertFalse(new File(root, "dst/src").exists());
    }
}

/*
 * Builds a CompressJob for the chosen files and output in B1 or ZIP format, hands it to the
 * activity's JobExecutor, then tells the activity that compression has started. The format is
 * fixed at construction and also sent, lower-cased, to Analytics.
 */
package unnamed;

import com.google.common.base.Strings;

import java.io.File;
import java.util.List;

import org.openintents.filemanager.FileManagerActivity;

public class CompressJobStarter {

    private final boolean b1Archive;
    private FileManagerActivity activity;

    public CompressJobStarter(FileManagerActivity activity, boolean b1Archive) {
        this.activity = activity;
        this.b1Archive = b1Archive;
    }

    public void start(List<File> list, File fileOut, String password, long volumeSize) {
        createArchive(list, fileOut, password, volumeSize);
        activity.onCompressStarted();
    }

    private void createArchive(List<File> list, File fileOut, String password, long volumeSize) {
        String format;
        if (b1Archive) {
            format = "B1"; //$NON-NLS-1$
        } else {
            format = "ZIP"; //$NON-NLS-1$
        }

        Analytics.getInstance().trackCompress(activity, format.toLowerCase());

        CompressJob job = new CompressJob();
        // The id is the current time in milliseconds truncated to int; the password is stored in
        // the executor under that id.
        job.setId((int) System.currentTimeMillis());
        for (File file : list) {
            job.getSources().add(file.getPath());
        }
        job.setFormat(format);
        job.setTarget(fileOut.getPath());
        job.setVolumeSize(volumeSize);
        JobExecutor client = activity.getJobDialogPresenter().getJobExecutor();
        // A null or empty password leaves the job unencrypted and stores nothing.
        if (!Strings.isNullOrEmpty(password)) {
            client.setPassword(job.getId(), password);
            job.setEncrypted(true);
        }
        client.execute(job, activity);
    }
}

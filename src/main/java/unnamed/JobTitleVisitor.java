/*
 * Maps each kind of job or task to a localized title. The visit method matching the job's type
 * resolves a string resource through the Resources given at construction, and getTitle then
 * returns it. Several kinds share a title: ExtractJob and MultiExtractTask both give extracting,
 * and the connect, access-token and account-name tasks all give connecting.
 */
package unnamed;

import android.content.res.Resources;

import org.b1.android.filemanager.R;

/**
 * Visitor that gives the title of a running job, such as "Compressing…", for the progress dialog
 * and the progress notification.
 */
public class JobTitleVisitor implements ActionVisitor {

    private final Resources resources;
    /**
     * Holds only the title of the most recent visit. It is null until a visit runs, and each later
     * visit overwrites it, so reusing the visitor for another job replaces the earlier title.
     */
    private String title;

    public JobTitleVisitor(Resources resources) {
        this.resources = resources;
    }

    public String getTitle() {
        return title;
    }

    private void setTitle(int resId) {
        // getString looks the id up in the resources for the current locale and throws if the id
        // is missing.
        title = resources.getString(resId);
    }

    @Override
    public void visit(CompressJob action) {
        setTitle(R.string.job_compressing);
    }

    @Override
    public void visit(CopyJob action) {
        setTitle(R.string.job_copying);
    }

    @Override
    public void visit(DeleteJob action) {
        setTitle(R.string.job_deleting);
    }

    @Override
    public void visit(DownloadJob action) {
        setTitle(R.string.job_saving);
    }

    @Override
    public void visit(ExtractJob action) {
        setTitle(R.string.job_extracting);
    }

    @Override
    public void visit(ListTask action) {
        setTitle(R.string.job_opening);
    }

    @Override
    public void visit(MoveTask action) {
        setTitle(R.string.job_moving);
    }

    @Override
    public void visit(MultiExtractTask action) {
        setTitle(R.string.job_extracting);
    }

    @Override
    public void visit(NetConnectTask action) {
        setTitle(R.string.job_connecting);
    }

    /**
     * Target id 0 is a download and source id 0 an upload, as in JobMessageBuilder.
     */
    @Override
    public void visit(NetCopyTask action) {
        // The checks run in this order, so a task with both ids 0 is titled downloading, and it is
        // titled copying only when neither id is 0.
        if (action.getTargetId() == 0) {
            setTitle(R.string.job_downloading);
        } else if (action.getSourceId() == 0) {
            setTitle(R.string.job_uploading);
        } else {
            setTitle(R.string.job_copying);
        }
    }

    @Override
    public void visit(NetCreateDirTask action) {
        setTitle(R.string.job_creating_folder);
    }

    @Override
    public void visit(NetDeleteTask action) {
        setTitle(R.string.job_deleting);
    }

    @Override
    public void visit(NetDisconnectTask action) {
        setTitle(R.string.job_disconnecting);
    }

    @Override
    public void visit(NetGetAccessTokenTask action) {
        setTitle(R.string.job_connecting);
    }

    @Override
    public void visit(NetGetAccountNameTask action) {
        setTitle(R.string.job_connecting);
    }

    @Override
    public void visit(NetGetLinkTask action) {
        // Getting a link and listing remote contents have no specific verb, only the generic wait
        // text.
        setTitle(R.string.job_please_wait);
    }

    @Override
    public void visit(NetListTask action) {
        setTitle(R.string.job_please_wait);
    }

    @Override
    public void visit(NetGetOpenTask action) {
        setTitle(R.string.job_opening);
    }

    @Override
    public void visit(NetRenameTask action) {
        setTitle(R.string.job_renaming);
    }
}

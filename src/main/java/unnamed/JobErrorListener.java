/*
 * Picks a localized error message for a failed job by being visited with it. Each visit overload
 * stores the string for that job kind in errorMessage, which getErrorMessage returns. Several
 * network overloads set nothing, so the message then stays null on a fresh listener or keeps what
 * an earlier visit stored.
 */
package unnamed;

import android.content.Context;

import org.b1.android.filemanager.R;

public class JobErrorListener implements ActionVisitor {

    private final Context context;
    /**
     * Null until a visit sets it and never cleared, so a reused listener can return an earlier
     * job's message.
     */
    private String errorMessage;

    public JobErrorListener(Context context) {
        this.context = context;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /*
     * Error messages:
     */
    @Override
    public void visit(final CompressJob job) {
        errorMessage = context.getResources().getString(R.string.compressing_error);
    }

    @Override
    public void visit(final CopyJob job) {
        errorMessage = context.getResources().getString(R.string.error_copying_file);
    }

    @Override
    public void visit(MoveTask job) {
        errorMessage = context.getResources().getString(R.string.error_moving_file);
    }

    @Override
    public void visit(DeleteJob job) {
        errorMessage = context.getResources().getString(R.string.error_deleting_file);
    }

    @Override
    public void visit(ExtractJob job) {
        errorMessage = context.getResources().getString(R.string.extracting_error);
    }

    @Override
    public void visit(MultiExtractTask job) {
        // Multi-extract shares the single-extract message.
        errorMessage = context.getResources().getString(R.string.extracting_error);
    }

    @Override
    public void visit(ListTask job) {
        errorMessage = context.getResources().getString(R.string.opening_error);
    }

    @Override
    public void visit(DownloadJob job) {
        errorMessage = context.getResources().getString(R.string.downloading_error);
    }

    @Override
    public void visit(NetListTask job) {
    }

    @Override
    public void visit(NetConnectTask job) {
        // The job's source fills the placeholder in the connecting message.
        errorMessage = context.getResources().getString(R.string.connecting_error, job.getSource());
    }

    @Override
    public void visit(NetDisconnectTask job) {
    }

    @Override
    public void visit(NetCopyTask job) {
        // A target id of zero gives the download message; otherwise a source id of zero gives the
        // upload message. If both are zero, download wins; if neither is, the field is left
        // unchanged.
        if (job.getTargetId() == 0) {
            errorMessage = context.getResources().getString(R.string.downloading_error_network);
        } else if (job.getSourceId() == 0) {
            errorMessage = context.getResources().getString(R.string.uploading_error);
        }
    }

    @Override
    public void visit(NetDeleteTask job) {
        // Network delete reuses the local delete message.
        errorMessage = context.getResources().getString(R.string.error_deleting_file);
    }

    @Override
    public void visit(NetRenameTask job) {
        errorMessage = context.getResources().getString(R.string.error_renaming_file);
    }

    @Override
    public void visit(NetCreateDirTask job) {
        errorMessage = context.getResources().getString(R.string.error_creating_new_folder);
    }

    @Override
    public void visit(NetGetLinkTask getLinkTask) {

    }

    @Override
    public void visit(NetGetAccountNameTask job) {
    }

    @Override
    public void visit(NetGetAccessTokenTask job) {
    }

    @Override
    public void visit(NetGetOpenTask job) {
    }
}

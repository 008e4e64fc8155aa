/*
 * Builds the user-facing completion message for a finished job by visiting it. Each visit stores a
 * string resource, some formatted with a shortened file name, and getMessage returns the last one
 * stored. Visits for the list, connect, disconnect, link, account name, access token and open
 * tasks store nothing, so getMessage then returns null on a new builder, or whatever an earlier
 * visit left.
 */
package unnamed;

import android.content.Context;

import org.b1.android.filemanager.R;

public class JobMessageBuilder implements ActionVisitor {

	private final Context context;
	private String message;

	public JobMessageBuilder(Context context) {
		this.context = context;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public void visit(CompressJob action) {
		// The shortened target name is the format argument.
		this.message = this.context.getString(R.string.compressing_success, FileUtils.shortenName(action.getTarget()));
	}

	@Override
	public void visit(CopyJob action) {
		this.message = this.context.getString(R.string.file_copied);
	}

	@Override
	public void visit(MoveTask action) {
		this.message = this.context.getString(R.string.file_moved);
	}

	@Override
	public void visit(DeleteJob action) {
		this.message = this.context.getString(R.string.file_deleted);
	}

	@Override
	public void visit(ExtractJob action) {
		this.message = this.context.getString(R.string.extracting_success, FileUtils.shortenName(action.getSource()));
	}

	@Override
	public void visit(MultiExtractTask action) {
		this.message = this.context.getString(R.string.extraction_completed_successful);
	}

	@Override
	public void visit(ListTask action) {
		this.message = this.context.getString(R.string.file_opened);
	}

	/**
	 * A download reuses the file-opened message.
	 */
	@Override
	public void visit(DownloadJob action) {
		this.message = this.context.getString(R.string.file_opened);
	}

	@Override
	public void visit(NetListTask action) {

	}

	@Override
	public void visit(NetConnectTask action) {

	}

	@Override
	public void visit(NetDisconnectTask action) {

	}

	@Override
	public void visit(NetCopyTask action) {
		// A target id of 0 gives the downloading message; otherwise a source id of 0 gives the
		// uploading message. With neither id at 0, the message stays as it was.
		if (action.getTargetId() == 0) {
			this.message = this.context.getResources().getString(R.string.downloading_success);
		} else if (action.getSourceId() == 0) {
			this.message = this.context.getResources().getString(R.string.uploading_success);
		}
	}

	@Override
	public void visit(NetDeleteTask action) {
		this.message = this.context.getString(R.string.file_deleted);
	}

	@Override
	public void visit(NetRenameTask action) {
		this.message = this.context.getString(R.string.file_renamed);
	}

	@Override
	public void visit(NetCreateDirTask action) {
		this.message = this.context.getString(R.string.folder_created);
	}

	@Override
	public void visit(NetGetLinkTask action) {

	}

	@Override
	public void visit(NetGetAccountNameTask action) {

	}

	@Override
	public void visit(NetGetAccessTokenTask action) {

	}

	@Override
	public void visit(NetGetOpenTask action) {

	}

}

/*
 * Base of every job type. It holds the id, state, message keys, text, error details, a media flag
 * and message parameters shared by all jobs. The type-specific part is left to accept, which lets
 * a visitor such as JobJsonCodec act on the concrete subclass.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class Job {
	private int id;
	/**
	 * Null until set. JobJsonCodec.toJsonObject calls name() on it, and JobList.addJob requires
	 * SCHEDULED.
	 */
	private TaskState state;
	private String titleKey;
	private String messageKey;
	private String text;
	private String errorPath;
	private boolean incorrectPassword;
	/**
	 * Filled in place; JSON loading appends to it.
	 */
	private final List<String> messageParams = new ArrayList<>();
	private boolean rebuildMedia;

	/**
	 * Each job type shown here passes true.
	 */
	protected Job(boolean rebuildMedia) {
		this.rebuildMedia = rebuildMedia;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public TaskState getState() {
		return state;
	}

	public void setState(TaskState state) {
		this.state = state;
	}

	public String getTitleKey() {
		return titleKey;
	}

	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isIncorrectPassword() {
		return incorrectPassword;
	}

	public void setIncorrectPassword(boolean incorrectPassword) {
		this.incorrectPassword = incorrectPassword;
	}

	public String getErrorPath() {
		return errorPath;
	}

	public void setErrorPath(String errorPath) {
		this.errorPath = errorPath;
	}

	public boolean isRebuildMedia() {
		return rebuildMedia;
	}

	public void setRebuildMedia(boolean rebuildMedia) {
		this.rebuildMedia = rebuildMedia;
	}

	public List<String> getMessageParams() {
		return messageParams;
	}

	public abstract void accept(ActionVisitor visitor);
}

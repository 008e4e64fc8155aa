/*
 * Holds one download job's source and target strings and routes the job to the visitor's
 * DownloadJob overload.
 */
package unnamed;

public class DownloadJob extends Job {
	private String source;
	/**
	 * Starts as an empty string, not null, until a target is set.
	 */
	private String target = "";

	public DownloadJob() {
		super(true);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public void accept(ActionVisitor visitor) {
		visitor.visit(this);
	}
}

/*
 * An event carrying a job id and a progress value, routed through accept to the visitor's
 * ProgressEvent overload.
 */
package unnamed;

public class ProgressEvent extends Event {
	private int jobId;
	private int progress;

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}
}

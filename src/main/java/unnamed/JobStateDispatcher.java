/*
 * Shows a job list on a JobDisplay. dispatch picks the first job, remembers its id and calls the
 * display method for its state. onProgress then forwards progress reports only for that id.
 */
package unnamed;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the state of the first job of a job list and its progress updates to a {@link JobDisplay}.
 */
public class JobStateDispatcher {
	private static final Logger LOG
			= LoggerFactory.getLogger(JobStateDispatcher.class);

	private final JobDisplay jobDisplay;
	/**
	 * Marked volatile so an id written by dispatch is seen by onProgress calls on other threads.
	 * It starts at 0.
	 */
	private volatile int currentJobId;

	public JobStateDispatcher(JobDisplay jobDisplay) {
		this.jobDisplay = jobDisplay;
	}

	public void dispatch(JobList execution) {
		List<Job> jobs = execution.getJobs();
		// An empty list leaves currentJobId unchanged.
		if (jobs.isEmpty()) {
			jobDisplay.showEmpty();
		} else {
			// Extra jobs are only logged; only the first one is shown.
			if (jobs.size() > 1) {
				LOG.warn("Jobs.size() = {}", jobs.size());
			}
			Job job = jobs.iterator().next();
			currentJobId = job.getId();
			switch (job.getState()) {
				case SCHEDULED:
					jobDisplay.showScheduled(job);
					break;
				case LOCKED:
					jobDisplay.showLocked(job);
					break;
				case RUNNING:
					jobDisplay.showRunning(job);
					break;
				case STOPPING:
					jobDisplay.showStopping(job);
					break;
				case COMPLETE:
					jobDisplay.showComplete(job);
					break;
				case FAILED:
					jobDisplay.showFailed(job);
					break;
				default:
					throw new IllegalStateException();
			}
		}
	}

	public void onProgress(int jobId, int percent) {
		// After dispatch shows job 7, onProgress(7, 40) updates the display and onProgress(8, 40)
		// is dropped.
		if (jobId == currentJobId) {
			jobDisplay.updateProgress(percent);
		}
	}
}

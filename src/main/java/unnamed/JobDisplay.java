package unnamed;

/**
 * Receives one job's state: one method per TaskState, plus empty and progress.
 */
public interface JobDisplay {
	void showEmpty();

	void updateProgress(int percent);

	void showScheduled(Job job);

	void showLocked(Job job);

	void showRunning(Job job);

	void showStopping(Job job);

	void showComplete(Job job);

	void showFailed(Job job);
}

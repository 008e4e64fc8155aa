/*
 * Keeps jobs in insertion order and finds them by id with a linear scan. Ids must be unique, and
 * indexOf checks this on every lookup.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class JobList {
	private final List<Job> jobs = new ArrayList<>();

	public List<Job> getJobs() {
		return jobs;
	}

	/**
	 * Throws IllegalArgumentException when no job has the id; findJob returns null instead.
	 */
	public Job getJob(int jobId) {
		return jobs.get(requireIndex(jobId));
	}

	public Job findJob(int jobId) {
		int jobIndex = indexOf(jobId);
		return jobIndex < 0 ? null : jobs.get(jobIndex);
	}

	public void addJob(Job job) {
		// A duplicate id, or a state other than SCHEDULED, throws IllegalStateException before the
		// job is added.
		Preconditions.checkState(indexOf(job.getId()) == -1);
		Preconditions.checkState(job.getState() == TaskState.SCHEDULED);
		jobs.add(job);
	}

	public void removeJob(int jobId) {
		jobs.remove(requireIndex(jobId));
	}

	public void replaceJob(Job job) {
		// Puts the new job in the old one's position, so list order is kept.
		jobs.set(requireIndex(job.getId()), job);
	}

	private int requireIndex(int jobId) {
		int result = indexOf(jobId);
		Preconditions.checkArgument(result != -1);
		return result;
	}

	/**
	 * Scans the whole list even after a match, so a second job with the same id fails the check.
	 * Returns -1 when nothing matches.
	 */
	private int indexOf(int jobId) {
		int result = -1;
		for (int i = 0; i < jobs.size(); i++) {
			if (jobs.get(i).getId() == jobId) {
				Preconditions.checkState(result == -1);
				result = i;
			}
		}
		return result;
	}
}

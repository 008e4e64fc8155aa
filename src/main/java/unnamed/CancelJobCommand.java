package unnamed;

/**
 * Stops a running job, or removes a job that is not running.
 */
public class CancelJobCommand extends JobTask {
    public int getJobId() {
        return getRequest().getData().getInt(JobRequest.KEY_JOB_ID);
    }

    @Override
    public void execute(ExecutionListener listener) {
        listener.cancelJob(this);
    }
}

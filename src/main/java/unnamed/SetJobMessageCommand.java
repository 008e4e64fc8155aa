package unnamed;

/**
 * Leaves a message (the password) for a job; the job reads it when it runs.
 */
public class SetJobMessageCommand extends JobTask {
    public int getJobId() {
        return getRequest().getData().getInt(JobRequest.KEY_JOB_ID);
    }

    public String getMessage() {
        return getRequest().getData().getString(JobRequest.KEY_MESSAGE);
    }

    @Override
    public void execute(ExecutionListener listener) {
        listener.setJobMessage(this);
    }
}

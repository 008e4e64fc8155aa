package unnamed;

/**
 * Queues the job sent as JobJsonCodec text.
 */
public class EnqueueJobCommand extends JobTask {
    public Job getJob() {
        return JobJsonCodec.fromJson(getRequest().getData().getString(JobRequest.KEY_JOB));
    }

    @Override
    public void execute(ExecutionListener listener) {
        listener.addJob(this);
    }
}

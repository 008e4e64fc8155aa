package unnamed;

/**
 * A command received by the execution service. execute hands it to the matching
 * ExecutionListener method.
 */
public abstract class JobTask {
    private JobRequest request;

    public JobRequest getRequest() {
        return request;
    }

    public void setRequest(JobRequest request) {
        this.request = request;
    }

    public abstract void execute(ExecutionListener listener);
}

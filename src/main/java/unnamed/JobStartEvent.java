package unnamed;

/**
 * Carries the whole job queue, encoded by JobListJson. Sent whenever the queue changes and to
 * every client that registers.
 */
public class JobStartEvent extends Event {
    private String jobList;

    public String getJobList() {
        return jobList;
    }

    public void setJobList(String jobList) {
        this.jobList = jobList;
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.visit(this);
    }
}

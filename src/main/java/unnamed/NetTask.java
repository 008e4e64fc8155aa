/*
 * Adds an integer taskId to Job and forwards the constructor flag unchanged.
 */
package unnamed;

/**
 * Base class for all NetTasks
 */
public abstract class NetTask extends Job {
    
    /**
     * Defaults to 0. It is protected, so subclasses may write it directly without going through
     * setTaskId.
     */
    protected int taskId;

    protected NetTask(boolean rebuildMedia) {
        super(rebuildMedia);
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int id) {
        this.taskId = id;
    }
}

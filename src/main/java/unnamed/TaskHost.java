/*
 * Declares the callbacks through which a running task reports progress and cancellation.
 */
package unnamed;

public interface TaskHost {

    void setProgress(int progress);

    void addCancelListener(Runnable task);

    void checkCancelled();
}

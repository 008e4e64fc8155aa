package unnamed;

public interface TaskHost {

    void setProgress(int progress);

    void post(Runnable task);

    void checkCancelled();
}

/*
 * Runs one job on its own thread and passes its progress, path changes, state updates and errors
 * back to the ExecutionState that created it. run executes the job through a JobExecutor2 visitor
 * and always ends with onJobFinished, passing any throwable. Cancellation interrupts the thread
 * and runs the registered listeners. The job notices the interrupt at checkCancelled or
 * setProgress, which throw CancellationException.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The execution thread is used to perform actual execution of each job.
 * <p/>
 * It is created by the ExecutionState and will notify the ExecutionState
 * about "progress" and "state changes".
 */
public class ExecutionThread extends Thread implements TaskHost
{
    private static final Logger LOG = LoggerFactory.getLogger(ExecutionThread.class);

    private final ExecutionState executionState;
    private final Job job;
    private final int jobId;

    private final List<Runnable> cancelListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because addClient reads it from the state's thread while this thread writes it.
     */
    private volatile int progress;

    /**
     * Creates the execution thread.
     */
    public ExecutionThread(ExecutionState executionState, Job job)
    {
        super("ExecutionThread-" + job.getId());

        this.executionState = executionState;
        this.job = job;
        jobId = job.getId();
    }

    public ExecutionState getExecutionState()
    {
        return executionState;
    }

    public static ExecutionThread currentJob()
    {
        // Valid only on an ExecutionThread; on any other thread the cast throws
        // ClassCastException.
        return (ExecutionThread) Thread.currentThread();
    }

    public int getJobId()
    {
        return jobId;
    }

    public int getProgress()
    {
        return progress;
    }

    public String getPendingMessage()
    {
        // The message is removed when read, so a second call returns null until a new one is set.
        return executionState.popJobMessage(job.getId());
    }

    public void updateJob()
    {
        executionState.updateJob(job);
    }

    @Override
    public void checkCancelled()
    {
        if (isInterrupted())
            throw new CancellationException();
    }

    @Override
    public void addCancelListener(Runnable listener)
    {
        cancelListeners.add(listener);
    }

    public void removeCancelListener(Runnable listener)
    {
        cancelListeners.remove(listener);
    }

    /**
     * Method to indicate current progress of the job.
     * Is usually called from within the executing thread.
     *
     * @param progress progress value
     */
    @Override
    public void setProgress(int progress)
    {
        // Checked before the equality test, so even repeating the current value throws once the
        // thread is interrupted.
        checkCancelled();

        if (this.progress != progress)
        {
            this.progress = progress;
            executionState.onJobProgress(job.getId(), progress);
        }
    }

    public void notifyPathChanged(String path)
    {
        executionState.onPathChanged(path);
    }

    public void cancel()
    {
        // The interrupt flag is set before the listeners run, so any listener or later
        // checkCancelled already sees the cancellation.
        interrupt();
        for (Runnable listener : cancelListeners)
            listener.run();
    }

    @Override
    public void run()
    {
        Throwable error = null;

        try
        {
            LOG.trace("Job started");
            Context context = executionState.getContext();

            MediaScanner.init(job.isRebuildMedia() ? context : null);

            try
            {
                long begin = System.currentTimeMillis();
                job.accept(new JobExecutor2(context));
                long end = System.currentTimeMillis();
                LOG.trace("Job {} executed in {} ms.", job.getId(), end - begin);
            }
            finally
            {
                // Runs even after a failure; if the job was cancelled, setProgress throws here and
                // that exception becomes the recorded error.
                setProgress(99);
                MediaScanner.isScanning();
            }
        }
        catch (Throwable e)
        {
            LOG.trace("Job failed", e);
            error = e;
        }
        finally
        {
            // Always reached, so the state clears runningThread and can start the next job.
            executionState.onJobFinished(this, error);
        }
    }

    public void reportError(Job job, String message, Throwable e) {
        executionState.reportJobError(job, message, e);
    }
}

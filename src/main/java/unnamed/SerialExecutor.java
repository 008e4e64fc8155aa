/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread started by
 * startWorker. Tasks wait in an unbounded blocking queue. stop enqueues a sentinel, so tasks
 * submitted before it still run and the worker exits when it reaches the sentinel.
 */
package unnamed;

import android.util.Log;

import com.google.common.collect.Queues;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor
{
    private final BlockingQueue<Runnable> tasks = Queues.newLinkedBlockingQueue();
    /**
     * A sentinel compared by identity and never run; its body only throws if it somehow is.
     */
    private static final Runnable STOP_TASK = new Runnable()
    {
        @Override
        public void run()
        {
            throw new AssertionError();
        }
    };

    public void startWorker()
    {
        new Thread(SerialExecutor.class.getSimpleName()) {
            public void run() {
                try {
                    for ( ; ; ) {
                        Runnable task = tasks.take();
                        if (task == STOP_TASK) {
                            break;
                        }
                        // An exception thrown by a task ends the worker thread, and later tasks
                        // then stay queued.
                        task.run();
                    }
                } catch (InterruptedException e) {
                    Log.d(SerialExecutor.class.getSimpleName(), "InterruptedException", e);
                }
            }
        }.start();
    }

    @Override
    public void execute(Runnable task)
    {
        tasks.add(task);
    }

    public boolean isIdle()
    {
        // The task currently running has already been taken from the queue, so this can be true
        // while it still runs.
        return tasks.isEmpty();
    }

    public void stop()
    {
        tasks.add(STOP_TASK);
    }
}

/*
 * Owns the persistent job queue of the background executor and runs at most one job at a time on
 * an ExecutionThread. Client commands arrive through the ExecutionListener methods. These change
 * the queue, save it as JSON in app-private storage, broadcast it to the registered Messengers and
 * call resumeExecution to start the next runnable job. The worker thread reports back through
 * updateJob, onJobProgress, popJobMessage and onJobFinished. The listener and callback methods are
 * synchronized on this object. The constructor restores the queue from disk and repairs jobs left
 * over from a previous run before any work starts.
 */
package unnamed;

import android.content.Context;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.Files;

import org.json.JSONException;
import org.openintents.executor.service.ExecutionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class containing the state of this service.
 * <p/>
 * This class controls all asynchronous execution of methods.
 * It also controls the list of messengers.
 */
public class ExecutionState implements ExecutionListener
{
    /**
     * Error reports go here only if the directory already exists; nothing in this class creates
     * it.
     */
    private static final File logDirectory = new File("/sdcard/B1-FREE-ARCHIVER/logs");
    final private static Logger logger = LoggerFactory.getLogger(ExecutionService.class);

    /**
     * Holds messages keyed by job id. A LOCKED job becomes runnable once a message for it is
     * present, and the worker consumes that message once through popJobMessage.
     */
    private final Map<Integer, String> pendingMessages = Maps.newHashMap();
    private final JobStateDispatcher displayManager;
    private final Context context;

    private JobList jobQueue;
    private ExecutionThread runningThread;
    /**
     * Static, so it is shared by every instance; here it is only exposed through getJobs.
     */
    private static Map<Integer, NetworkSession> jobs = Maps.newConcurrentMap();
    private Set<Messenger> clients = Sets.newHashSet();
    private String appVersion;

    public ExecutionState(JobStateDispatcher jobDisplayManager, Context context)
    {
        displayManager = jobDisplayManager;
        this.context = context;
        appVersion = DiagnosticInfo.getAppVersion(context);

        // Order matters: the queue must be loaded and repaired before resumeExecution can pick a
        // job from it.
        jobQueue = loadJobQueue();
        recoverJobs();
        resumeExecution();
    }

    public synchronized Context getContext()
    {
        return context;
    }

    @Override
    public synchronized void cancelJob(CancelJobCommand command)
    {
        int jobId = command.getJobId();

        // A running job is only marked STOPPING and interrupted; finishJob removes it from the
        // queue once the thread reports back.
        if ((runningThread != null) && (runningThread.getJobId() == jobId))
        {
            jobQueue.getJob(jobId).setState(TaskState.STOPPING);
            runningThread.cancel();
        }
        else
        {
            try
            {
                jobQueue.removeJob(jobId);
            }
            catch (IllegalArgumentException e)
            {
                // Unknown ids are logged and ignored, but the queue is still saved and broadcast.
                logger.info("Job not found", e);
            }
        }

        saveJobQueue();
    }

    @Override
    public synchronized void addClient(RegisterClientCommand command)
    {
        clients.add(command.getMessenger());

        // Sends the full queue to every client, not only the new one, and then the running job's
        // current progress.
        String jobList = serializeJobQueue();
        broadcastJobQueue(jobList);

        if (runningThread != null)
        {
            // Send current progress
            onJobProgress(runningThread.getJobId(), runningThread.getProgress());
        }
    }

    @Override
    public synchronized void addJob(EnqueueJobCommand command)
    {
        jobQueue.addJob(command.getJob());

        saveJobQueue();
        resumeExecution();
    }

    @Override
    public synchronized void setJobMessage(SetJobMessageCommand command)
    {
        // Replaces any earlier unconsumed message for the same job; resumeExecution may then start
        // the job if it is LOCKED.
        pendingMessages.put(command.getJobId(), command.getMessage());
        resumeExecution();
    }

    @Override
    public synchronized void removeClient(UnregisterClientCommand command)
    {
        clients.remove(command.getMessenger());
    }

    synchronized public String popJobMessage(int id)
    {
        return pendingMessages.remove(id);
    }

    synchronized public void onJobFinished(ExecutionThread thread, Throwable e)
    {
        // Only the thread this state started may report completion.
        Preconditions.checkState(runningThread == thread);

        // Cleared before resumeExecution, which starts a new thread only when none is running.
        runningThread = null;
        finishJob(thread.getJobId(), e);
        resumeExecution();
    }

    synchronized public void updateJob(Job job)
    {
        Job inQueue = jobQueue.findJob(job.getId());

        // Updates for jobs no longer in the queue, such as ones already removed, are dropped.
        if (inQueue != null)
        {
            // The thread works on its own copy, so the queue receives a fresh JSON round-trip copy
            // rather than the thread's object.
            Job clone = JobJsonCodec.roundTrip(job);

            // A cancel recorded while the job ran is kept, so finishJob still sees STOPPING and
            // removes the job.
            if (inQueue.getState() == TaskState.STOPPING)
                clone.setState(TaskState.STOPPING); // force stopping

            jobQueue.replaceJob(clone);
            if (job.getState() == TaskState.RUNNING)
                displayManager.dispatch(jobQueue);

            saveJobQueue();
        }
    }

    synchronized public void onJobProgress(int jobId, int progress)
    {
        displayManager.onProgress(jobId, progress);

        ProgressEvent event = new ProgressEvent();
        event.setJobId(jobId);
        event.setProgress(progress);
        broadcastEvent(event);
    }

    synchronized public void onPathChanged(String path)
    {
        PathEvent event = new PathEvent();
        event.setPath(path);
        broadcastEvent(event);
    }

    private void finishJob(int jobId, Throwable e)
    {
        // Reads the queue's copy, whose state is the last one the thread sent through updateJob.
        final Job job = jobQueue.getJob(jobId);
        TaskState state = job.getState();

        if (state == TaskState.STOPPING) // Cancelled by command
        {
            jobQueue.removeJob(jobId);
            saveJobQueue();
        }
        else if (e != null)
        {
            job.setState(TaskState.FAILED);
            reportJobError(job, null, e);
            saveJobQueue();
        }
        else
        {
            // A normal return must leave the job LOCKED, COMPLETE or FAILED, and any other state,
            // such as RUNNING, becomes a failure. For those three states nothing is saved in this
            // method.
            if ((state != TaskState.LOCKED) && (state != TaskState.COMPLETE) && (state != TaskState.FAILED))
            {
                job.setState(TaskState.FAILED);
                reportJobError(job, "Incorrect competion", null);
                saveJobQueue();
            }

            if (job instanceof NetConnectTask)
            {
                NetConnectTask netConnectTask = (NetConnectTask) job;
            }

            if (job instanceof NetDisconnectTask)
            {
            }
        }
    }

    private JobList loadJobQueue()
    {
        JobList jobQueue;

        // A missing file silently gives an empty queue, and unreadable or invalid JSON is logged
        // and also gives an empty queue. FileNotFoundException must be caught before IOException,
        // its superclass.
        try
        {
            String jobList = Files.toString(getJsonFile(), Charsets.UTF_8);
            jobQueue = JobListJson.fromJson(jobList);
        }
        catch (FileNotFoundException e)
        {
            // means that job queue is not yet saved
            jobQueue = new JobList();
        }
        catch (JSONException e)
        {
            logger.error(e.getMessage(), e);
            jobQueue = new JobList();
        }
        catch (IOException e)
        {
            logger.error(e.getMessage(), e);
            jobQueue = new JobList();
        }

        return jobQueue;
    }

    private void recoverJobs()
    {
        for (Job job : jobQueue.getJobs())
        {
            // A job still RUNNING at startup did not finish in the previous process, so it is
            // marked FAILED with an "Incorrect shutdown" report.
            if (job.getState() == TaskState.RUNNING)
            {
                job.setState(TaskState.FAILED);
                reportJobError(job, "Incorrect shutdown", null);
            }
        }

        Iterator<Job> iterator = jobQueue.getJobs().iterator();
        while (iterator.hasNext())
        {
            Job job = iterator.next();

            // Jobs left STOPPING by a cancel are dropped instead of being resumed.
            if (job.getState() == TaskState.STOPPING)
                iterator.remove();
        }
    }

    private void resumeExecution()
    {
        logger.trace("resumeExecution");

        // Only one job runs at a time; while a thread is active, the next job is started from
        // onJobFinished.
        if (runningThread == null)
        {
            Job nextJob = findNextJob();
            if (nextJob != null)
            {
                // The thread gets a JSON round-trip copy, so its changes reach the queue only
                // through updateJob.
                runningThread = new ExecutionThread(this, JobJsonCodec.roundTrip(nextJob));
                runningThread.start();
            }
        }
    }

    private Job findNextJob()
    {
        // Scans in queue order and returns the first job that is SCHEDULED, or LOCKED with a
        // pending message; jobs in other states are skipped.
        for (Job job : jobQueue.getJobs())
        {
            // A scheduled task needs to be started.
            if (job.getState() == TaskState.SCHEDULED)
            {
                return job;
            }

            if (job.getState() == TaskState.LOCKED)
            {
                if (pendingMessages.containsKey(job.getId()))
                {
                    return job;
                }
            }
        }
        return null;
    }

    private File getJsonFile()
    {
        return context.getFileStreamPath("execution.json");
    }

    private File getTmpFile()
    {
        return context.getFileStreamPath("execution.tmp");
    }

    /**
     * Persists the current job queue and broadcasts it to current clients.
     */
    private void saveJobQueue()
    {
        // Serializes once and uses the same string for the clients and for the disk.
        String jobQueue = serializeJobQueue();
        broadcastJobQueue(jobQueue);
        writeJobQueue(jobQueue);

        displayManager.dispatch(this.jobQueue);
    }

    /**
     * Saves the job queue to file.
     */
    private void writeJobQueue(String jobQueue)
    {
        File jsonFile = getJsonFile();
        File tmpFile = getTmpFile();

        try
        {
            // Writes the temp file first, then deletes the old file and renames the temp file into
            // place. Any IOException is only logged, and the in-memory queue stays as it is.
            Files.write(jobQueue, tmpFile, Charsets.UTF_8);

            if (jsonFile.exists())
            {
                boolean deleted = jsonFile.delete();
                if (!deleted)
                {
                    throw new IOException("Cannot delete " + jsonFile);
                }
            }
            boolean renamed = FileUtils.renameFile(tmpFile, jsonFile);
            if (!renamed)
            {
                throw new IOException("Cannot rename " + tmpFile + " to " + jsonFile);
            }
        }
        catch (IOException e)
        {
            logger.error(e.getMessage(), e);
        }
    }

    private String serializeJobQueue()
    {
        return JobListJson.toJson(jobQueue);
    }

    private void broadcastJobQueue(String jobList)
    {
        JobStartEvent event = new JobStartEvent();
        event.setJobList(jobList);
        broadcastEvent(event);
    }

    private void broadcastEvent(Event event)
    {
        // Iterates a copy from getClients, so removing a client whose send failed does not disturb
        // the loop.
        for (Messenger client : getClients())
        {
            try
            {
                client.send(MessageFactory.createMessage(event));
            }
            catch (RemoteException e)
            {
                logger.error(e.getMessage(), e);
                clients.remove(client);
            }
        }
    }

    synchronized private HashSet<Messenger> getClients()
    {
        return Sets.newHashSet(clients);
    }

    public void reportJobError(Job job, String message, Throwable e)
    {
        // The message key is the resource entry name from ErrorMessages, or null, and any message
        // parameters go into the job's own list.
        job.setMessageKey(ErrorMessages.getErrorMessage(context, e, job.getMessageParams()));
        // Lines for which Strings.isNullOrEmpty is true are left out.
        message = joinLines(
                message,
                MoreObjects.firstNonNull(job.getMessageKey(), "error_occured"),
                job.getText()
        );

        // Example: message "Incorrect shutdown", no key and empty text give "Incorrect
        // shutdown\nerror_occured", placed after the version and device lines. With e null, no
        // stack trace follows.
        String errorMessage = DiagnosticInfo.buildErrorReport(message, e, appVersion);

        job.setText(errorMessage);

        saveErrorToFile(errorMessage);
    }

    private static String joinLines(String... lines)
    {
        // Example: ("a", null, "b") gives "a\nb", because trim removes the trailing newline.
        StringBuilder result = new StringBuilder();

        for (String line : lines)
        {
            if (!Strings.isNullOrEmpty(line))
            {
                result.append(line).append('\n');
            }
        }

        return result.toString().trim();
    }

    private static void saveErrorToFile(String error)
    {
        if (error == null)
            return;

        if (!logDirectory.isDirectory())
            return;

        try
        {
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // The name holds the UTC year, month, day, hour, minute and second, so errors within
            // the same second are appended to one file.
            File logFile = new File(logDirectory, String.format("error-%1$tY%1$tm%1$tdT%1$tH%1$tM%1$tSZ.txt", cal));

            Files.append(error, logFile, Charsets.UTF_8);
        }
        catch (Exception e)
        {
            logger.warn("Cannot save error to file", e);
        }
    }

    public static Map<Integer,NetworkSession> getJobs() {
        return jobs;
    }

}

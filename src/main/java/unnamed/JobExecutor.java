package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.openintents.executor.service.ExecutionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of ExecutionService. It binds the service, sends it commands as Messages whose what is a
 * JobType ordinal, and passes the events coming back to an EventVisitor on the main thread.
 * Not the worker: the service runs each job with JobExecutor2.
 */
public class JobExecutor {
    private static final Logger logger = LoggerFactory.getLogger(JobExecutor.class);

    private final EventVisitor listener;
    private final Messenger replyTo;
    /**
     * Commands given while the service is not connected wait here and are sent, in order, once it
     * is.
     */
    private final List<Message> pendingMessages = new ArrayList<>();
    private Context boundContext;
    private Messenger service;
    /** The last id given to a job sent without one (the network screens set none). */
    private static int lastId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder == null) {
                logger.warn("No binder for {}", name);
                return;
            }
            service = new Messenger(binder);
            // Registering first makes the service answer with the current job list.
            send(createMessage(JobType.REGISTER_CLIENT, null));
            List<Message> messages = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
            for (Message message : messages) {
                send(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays; onServiceConnected runs again when the service is restarted.
            service = null;
        }
    };

    public JobExecutor(EventVisitor listener) {
        this.listener = listener;
        this.replyTo = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Event event = MessageFactory.createEvent(message);
                if (event == null) {
                    return false;
                }
                event.accept(JobExecutor.this.listener);
                return true;
            }
        }));
    }

    /**
     * Binds the service (creating it if needed). Does nothing while already attached.
     */
    public void attach(Context context) {
        if (boundContext == null) {
            boundContext = context;
            context.bindService(new Intent(context, ExecutionService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops the events and unbinds. Jobs keep running in the service.
     */
    public void detach(Context context) {
        if (boundContext != null) {
            if (service != null) {
                send(createMessage(JobType.UNREGISTER_CLIENT, null));
            }
            boundContext.unbindService(connection);
            boundContext = null;
            service = null;
        }
    }

    /**
     * Queues the job in the service. The job is sent as SCHEDULED, the state the queue requires of
     * a new job, and with an id of its own, as the queue holds one job per id.
     */
    public void execute(Job job, Context context) {
        job.setState(TaskState.SCHEDULED);
        if (job.getId() == 0) {
            lastId = Math.max(lastId + 1, (int) System.currentTimeMillis());
            job.setId(lastId);
        }
        Bundle data = new Bundle();
        data.putString(JobRequest.KEY_JOB, JobJsonCodec.toJson(job));
        attach(context);
        send(createMessage(JobType.ENQUEUE_JOB, data));
    }

    /**
     * Leaves the password for the job: given before execute it is there when the job starts; for a
     * LOCKED job it restarts the job.
     */
    public void setPassword(int jobId, String password) {
        Bundle data = new Bundle();
        data.putInt(JobRequest.KEY_JOB_ID, jobId);
        data.putString(JobRequest.KEY_MESSAGE, password);
        send(createMessage(JobType.SET_JOB_MESSAGE, data));
    }

    /**
     * Cancels a running job, or removes a finished one from the queue.
     */
    public void releaseJob(int jobId) {
        Bundle data = new Bundle();
        data.putInt(JobRequest.KEY_JOB_ID, jobId);
        send(createMessage(JobType.CANCEL_JOB, data));
    }

    private Message createMessage(JobType type, Bundle data) {
        Message message = Message.obtain(null, type.ordinal());
        message.replyTo = replyTo;
        if (data != null) {
            message.setData(data);
        }
        return message;
    }

    private void send(Message message) {
        if (service == null) {
            pendingMessages.add(message);
            return;
        }
        try {
            service.send(message);
        } catch (RemoteException e) {
            logger.error("Cannot reach " + ExecutionService.class.getSimpleName(), e);
        }
    }
}

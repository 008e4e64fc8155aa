package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

/**
 * One incoming command message: its data Bundle and the client's replyTo Messenger.
 */
public class JobRequest {
    /**
     * Names of the values in a command message's data Bundle, shared with JobExecutor.
     */
    public static final String KEY_JOB = "job";
    public static final String KEY_JOB_ID = "jobId";
    public static final String KEY_MESSAGE = "message";

    private final boolean local;
    private final Bundle data;
    private final Messenger replyTo;

    /**
     * The data and the reply Messenger are read at once, because the service recycles the
     * Message after handling it.
     */
    public JobRequest(boolean local, Message message) {
        this.local = local;
        this.data = message.getData();
        this.replyTo = message.replyTo;
    }

    public boolean isLocal() {
        return local;
    }

    public Bundle getData() {
        return data;
    }

    public Messenger getReplyTo() {
        return replyTo;
    }
}

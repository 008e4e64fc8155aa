package unnamed;

import android.os.Bundle;
import android.os.Message;

/**
 * Turns an Event into an android.os.Message and back. The Message's what tells the event type,
 * and the event's fields travel in its data Bundle.
 */
public class MessageFactory {
    private static final int JOB_START = 0;
    private static final int PATH = 1;
    private static final int PROGRESS = 2;

    private static final String KEY_JOB_LIST = "jobList";
    private static final String KEY_PATH = "path";
    private static final String KEY_JOB_ID = "jobId";
    private static final String KEY_PROGRESS = "progress";

    private MessageFactory() {
    }

    /**
     * Service side: a new Message for each call, since a sent Message cannot be sent again.
     */
    public static Message createMessage(Event event) {
        final Message message = Message.obtain();
        final Bundle data = new Bundle();
        event.accept(new EventVisitor() {
            @Override
            public void visit(JobStartEvent event) {
                message.what = JOB_START;
                data.putString(KEY_JOB_LIST, event.getJobList());
            }

            @Override
            public void visit(PathEvent event) {
                message.what = PATH;
                data.putString(KEY_PATH, event.getPath());
            }

            @Override
            public void visit(ProgressEvent event) {
                message.what = PROGRESS;
                data.putInt(KEY_JOB_ID, event.getJobId());
                data.putInt(KEY_PROGRESS, event.getProgress());
            }
        });
        message.setData(data);
        return message;
    }

    /**
     * Client side: the event a Message made by createMessage carries, or null for any other
     * Message.
     */
    public static Event createEvent(Message message) {
        Bundle data = message.getData();
        switch (message.what) {
            case JOB_START: {
                JobStartEvent event = new JobStartEvent();
                event.setJobList(data.getString(KEY_JOB_LIST));
                return event;
            }
            case PATH: {
                PathEvent event = new PathEvent();
                event.setPath(data.getString(KEY_PATH));
                return event;
            }
            case PROGRESS: {
                ProgressEvent event = new ProgressEvent();
                event.setJobId(data.getInt(KEY_JOB_ID));
                event.setProgress(data.getInt(KEY_PROGRESS));
                return event;
            }
            default:
                return null;
        }
    }
}

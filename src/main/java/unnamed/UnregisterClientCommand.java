package unnamed;

import android.os.Messenger;

/**
 * Removes the sender's replyTo Messenger from the clients that receive events.
 */
public class UnregisterClientCommand extends JobTask {
    public Messenger getMessenger() {
        return getRequest().getReplyTo();
    }

    @Override
    public void execute(ExecutionListener listener) {
        listener.removeClient(this);
    }
}

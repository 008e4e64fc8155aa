package unnamed;

import android.os.Messenger;

/**
 * Adds the sender's replyTo Messenger to the clients that receive events.
 */
public class RegisterClientCommand extends JobTask {
    public Messenger getMessenger() {
        return getRequest().getReplyTo();
    }

    @Override
    public void execute(ExecutionListener listener) {
        listener.addClient(this);
    }
}

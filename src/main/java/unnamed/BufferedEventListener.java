/*
 * Holds back events while buffering, keeping only the newest of each kind, and replays them to the
 * delegate on flush. After a flush, events pass straight through until startBuffering is called
 * again. Forwarding is off from construction, so nothing reaches the delegate before the first
 * flush.
 */
package unnamed;

public class BufferedEventListener implements EventVisitor {

    /**
     * Starts false, so a new listener buffers.
     */
    private boolean forwarding;

    private JobStartEvent startEvent;
    private PathEvent pathEvent;
    private ProgressEvent progressEvent;

    private final EventVisitor delegate;

    public BufferedEventListener(final EventVisitor delegate) {
        this.delegate = delegate;
    }

    public void flush() {
        forwarding = true;
        if (startEvent != null) {
            delegate.visit(startEvent);
            startEvent = null;
            // A buffered start event drops any buffered progress event, so that flush replays only
            // start and path.
            progressEvent = null;
        }
        if (pathEvent != null) {
            delegate.visit(pathEvent);
            pathEvent = null;
        }
        if (progressEvent != null) {
            delegate.visit(progressEvent);
            progressEvent = null;
        }
    }

    public void startBuffering() {
        forwarding = false;
    }

    @Override
    public void visit(final JobStartEvent event) {
        if (forwarding) {
            delegate.visit(event);
        } else {
            startEvent = event;
        }
    }

    @Override
    public void visit(final PathEvent event) {
        if (forwarding) {
            delegate.visit(event);
        } else {
            pathEvent = event;
        }
    }

    @Override
    public void visit(final ProgressEvent event) {
        if (forwarding) {
            delegate.visit(event);
        } else {
            progressEvent = event;
        }
    }
}

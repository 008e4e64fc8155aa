/*
 * Runs a task while it is installed as the current AdFactory instance, so that the byte output
 * adapters it hands out are backed by one shared block of native memory. execute saves the
 * existing instance in a static field, installs this object when NativeAccess is available, and
 * runs process. In a finally block it then frees the window and the native buffer and restores the
 * saved instance. All state is static, the methods that touch it are synchronized, and initSession
 * allows only one execute to be active at a time in the process.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.openintents.util.NativeAccess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Preconditions;

abstract public class NativeBufferTask extends AdFactory {
    private static final Logger logger = LoggerFactory.getLogger(NativeBufferTask.class);

    /**
     * session holds the instance that was current before execute and is null when no task is
     * running; nativeBuffer is the single native allocation reused by every window; window is the
     * latest adapter handed out.
     */
    private static AdFactory session;
    private static ByteBuffer nativeBuffer;
    private static NativeWindow window;

    static class NativeWindow extends SlidingWindowBuffer {
        private NativeWindow() {
            // handled by enclosing class
        }

        @Override
        protected void resize(int windowSize) {
            // Resizing goes through the shared allocator, which returns the existing buffer when
            // it is large enough, so successive windows share the same memory.
            buffer = allocateBuffer(windowSize);
        }

        public void release() {
            // Only drops the reference; the native memory is freed by releaseResources or when a
            // larger buffer is needed.
            buffer = null;
        }
    }

    abstract protected void process() throws IOException;

    @Override
    public ByteOutputBuffer createAdapter() {
        // Each call replaces the previous window, so only the newest adapter keeps a buffer.
        return newWindow();
    }

    public void execute() throws IOException {
        initSession();
        try {
            if (NativeAccess.isAvailable()) {
                AdFactory.setInstance(this);
            }
            process();
        } finally {
            releaseResources();
        }
    }

    private static synchronized void initSession() {
        // A second execute while one is running fails here, and AdFactory.getInstance must already
        // return an instance.
        Preconditions.checkState(session == null);
        session = Preconditions.checkNotNull(AdFactory.getInstance());
    }

    private static synchronized NativeWindow newWindow() {
        // release the previous window before creating a new one
        if (window != null) {
            window.release();
        }

        return window = new NativeWindow();
    }

    private static synchronized void releaseResources() {
        if (window != null) {
            window.release();
            window = null;
        }

        if (nativeBuffer != null) {
            logger.debug("free");
            NativeAccess.free(nativeBuffer);
            logger.debug("free done");
            nativeBuffer = null;
        }

        // The saved instance is restored even when process threw, and clearing session lets the
        // next execute start.
        AdFactory.setInstance(session);
        session = null;
    }

    private static synchronized ByteBuffer allocateBuffer(int bufferSize) {
        if (nativeBuffer != null) {
            // With an 8192-byte buffer, a request for 4096 bytes reuses it, while a request for
            // 16384 bytes frees it and allocates a new one.
            if (nativeBuffer.capacity() >= bufferSize) {
                return nativeBuffer;
            }
            logger.debug("free");
            NativeAccess.free(nativeBuffer);
            logger.debug("free done");
            nativeBuffer = null;
        }

        // Allocation is allowed only while execute is running.
        Preconditions.checkState(session != null);
        logger.debug("malloc({})", bufferSize);
        nativeBuffer = NativeAccess.malloc(bufferSize);
        if (nativeBuffer == null) {
            // A failed native allocation surfaces as OutOfMemoryError rather than as a null
            // buffer.
            throw new OutOfMemoryError("Cannot allocate " + bufferSize + " bytes of native memory");
        }

        logger.debug("malloc({}) returned {} bytes", bufferSize, nativeBuffer.capacity());
        return nativeBuffer;
    }
}

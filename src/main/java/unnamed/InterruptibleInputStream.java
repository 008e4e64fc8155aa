/*
 * Wraps an InputStream so that each read, skip, available and reset first checks the calling
 * thread's interrupt flag and throws InterruptedIOException if it was set. The check happens only
 * on entry, so a call already blocked inside the wrapped stream is not cut short.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class InterruptibleInputStream
    extends InputStream
{
    private final InputStream stream;

    public InterruptibleInputStream(InputStream stream)
    {
        this.stream = stream;
    }

    @Override
    public int read()
        throws IOException
    {
        checkInterrupted();
        return this.stream.read();
    }

    @Override
    public int read(byte[] b)
        throws IOException
    {
        checkInterrupted();
        return this.stream.read(b);
    }

    @Override
    public int read(byte[] b, int offset, int length)
        throws IOException
    {
        checkInterrupted();
        return this.stream.read(b, offset, length);
    }

    @Override
    public long skip(long n)
        throws IOException
    {
        checkInterrupted();
        return this.stream.skip(n);
    }

    @Override
    public int available()
        throws IOException
    {
        checkInterrupted();
        return this.stream.available();
    }

    @Override
    public void close()
        throws IOException
    {
        // No interrupt check here, so an interrupted thread can still close the stream.
        this.stream.close();
    }

    @Override
    public void mark(int readlimit)
    {
        this.stream.mark(readlimit);
    }

    @Override
    public void reset()
        throws IOException
    {
        checkInterrupted();
        this.stream.reset();
    }

    @Override
    public boolean markSupported()
    {
        return this.stream.markSupported();
    }
    
    private void checkInterrupted()
        throws InterruptedIOException
    {
        // Thread.interrupted clears the flag, so only the first call after an interrupt throws;
        // later calls proceed unless the thread is interrupted again.
        if (Thread.interrupted())
        {
            throw new InterruptedIOException("Thread interrupted: " + Thread.currentThread().getName());
        }
    }
}

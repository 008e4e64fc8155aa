/*
 * Describes where and how an archive is written: a builder, output channels opened per volume
 * number, whether those channels can seek, and overridable limits, filter, options and executor,
 * with no filter or options by default.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ArchiveFormat
{
    public abstract ArchiveBuilder getBuilder();
    
    public abstract OutputChannel openOutput(long volumeNumber)
        throws IOException;
    
    public abstract boolean isSeekable();
    
    public long getMaxVolumeSize()
    {
        // No volume size cap unless a subclass sets one.
        return Long.MAX_VALUE;
    }
    
    public long getMaxBlockSize()
    {
        // Blocks default to at most Integer.MAX_VALUE bytes, returned widened to long.
        return Integer.MAX_VALUE;
    }

    public EntryFilter getEntryFilter()
    {
        return null;
    }
    
    public ArchiveOptions getOptions()
    {
        return null;
    }
    
    public ExecutorService getExecutor()
    {
        // Each call creates a separate cached thread pool rather than sharing one.
        return Executors.newCachedThreadPool();
    }
}

/*
 * Immutable pair of volume number and block offset with value equality, usable as a hash key.
 */
package unnamed;

public class BlockLocation
{
    public final long volumeNumber;

    public final long blockOffset;

    public BlockLocation(long volumeNumber, long blockOffset)
    {
        this.volumeNumber = volumeNumber;
        this.blockOffset = blockOffset;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BlockLocation && volumeNumber == ((BlockLocation) o).volumeNumber
            && blockOffset == ((BlockLocation) o).blockOffset;
    }

    @Override
    public int hashCode()
    {
        // Folds each long to an int the way Long.hashCode does, then combines the two with the
        // factor 31.
        return 31 * (int) (volumeNumber ^ (volumeNumber >>> 32)) + (int) (blockOffset ^ (blockOffset >>> 32));
    }
}

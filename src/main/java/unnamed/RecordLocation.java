/*
 * Immutable record address made of volume number, block offset and record offset, which
 * PointerWritable encodes. Unlike BlockLocation it has no value equality, so instances compare by
 * identity.
 */
package unnamed;

public class RecordLocation
{
    // -----------------------------------------------------------------------------------------------------------------

    public final long volumeNumber;

    public final long blockOffset;

    public final long recordOffset;

    // -----------------------------------------------------------------------------------------------------------------

    public RecordLocation(long volumeNumber, long blockOffset, long recordOffset)
    {
        this.volumeNumber = volumeNumber;
        this.blockOffset = blockOffset;
        this.recordOffset = recordOffset;
    }
}

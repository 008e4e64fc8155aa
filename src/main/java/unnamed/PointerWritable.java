/*
 * Writes a record pointer as three fixed-width varint fields, volume number, block offset and
 * record offset, concatenated through a CompositeWritable. The widths fix size() at construction,
 * so the pointer can be laid out before its values are known, and the setters only re-encode a
 * field padded to its width. Writing before all three fields are set fails with
 * NullPointerException "No value".
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class PointerWritable
    implements RangeWritable
{
    private final FixedSizeValue volumeNumberField;

    private final FixedSizeValue blockOffsetField;

    private final FixedSizeValue recordOffsetField;

    private final CompositeWritable fields;

    public PointerWritable(int volumeNumberSize, int blockOffsetSize, int recordOffsetSize)
    {
        this.volumeNumberField = new FixedSizeValue(volumeNumberSize);
        this.blockOffsetField = new FixedSizeValue(blockOffsetSize);
        this.recordOffsetField = new FixedSizeValue(recordOffsetSize);
        // The composite holds these same field objects, so later setValue calls show in its
        // writes. Example: widths 2, 4 and 3 give size 9, with the record offset at bytes 6 to 8.
        this.fields = new CompositeWritable(this.volumeNumberField, this.blockOffsetField, this.recordOffsetField);
    }

    public void setPointer(RecordLocation pointer)
    {
        // A value too wide for its field throws IllegalArgumentException; fields set before that
        // keep their new values.
        setVolumeNumber(pointer.volumeNumber);
        setBlockOffset(pointer.blockOffset);
        setRecordOffset(pointer.recordOffset);
    }

    public void setVolumeNumber(long value)
    {
        this.volumeNumberField.setValue(value);
    }

    public void setBlockOffset(long value)
    {
        this.blockOffsetField.setValue(value);
    }

    public void setRecordOffset(long value)
    {
        this.recordOffsetField.setValue(value);
    }

    @Override
    public long size()
    {
        return this.fields.size();
    }

    @Override
    public void writeRange(OutputStream out, long startIndex, long endIndex)
        throws IOException
    {
        this.fields.writeRange(out, startIndex, endIndex);
    }
}

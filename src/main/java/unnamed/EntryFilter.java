/*
 * Named entry filter whose base form accepts every entry; subclasses can override accepts to
 * narrow it.
 */
package unnamed;

public class EntryFilter
{
    // -----------------------------------------------------------------------------------------------------------------
    private final String name;

    // -----------------------------------------------------------------------------------------------------------------
    public EntryFilter(String name)
    {
        this.name = name;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public String getName()
    {
        return name;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public boolean accepts(ArchiveEntry entry, Long uncompressedSize)
    {
        // Ignores both arguments, so every entry and size, null included, is accepted.
        return true;
    }
}

/*
 * One immutable search hit: the matched name, where the match starts and ends in it, the parent
 * folder path, the modification time, and the size.
 */
package unnamed;

public class SearchResult implements SearchItem
{
    public final String name;
    public final int matchStart;
    /**
     * Exclusive end index from Matcher.end, so the matched text is name.substring(matchStart,
     * matchEnd).
     */
    public final int matchEnd;
    public final long lastModified;
    /**
     * Null for directories.
     */
    public final Long size;
    public final String parentPath;

    public SearchResult(String name, int matchStart, int matchEnd, String parent, long lastModified, Long size)
    {
        this.name = name;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
        this.parentPath = parent;
        this.lastModified = lastModified;
        this.size = size;
    }
}

package unnamed;

/**
 * The modification time is a boxed Long, which allows it to be null.
 */
public abstract class ArchiveEntry {
	
	public abstract String getName();

	public abstract Long getLastModified();
}

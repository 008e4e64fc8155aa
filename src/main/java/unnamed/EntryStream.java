/*
 * Readable archive entry with a name and a boxed size that may be null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class EntryStream {
	public abstract String getName();

	public abstract InputStream openInputStream() throws IOException;

	public abstract Long getSize();
}

/*
 * Writes an entry's bytes to a stream, given its length and a boxed timestamp that may be null.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface EntryContent {

	void writeTo(OutputStream out, long length, Long timestamp)
			throws IOException;

}

/*
 * Receives an entry's content and is then closed.
 */
package unnamed;

import java.io.IOException;

public interface EntryWriter {

	void close() throws IOException;

	void write(EntryContent content) throws IOException;

}

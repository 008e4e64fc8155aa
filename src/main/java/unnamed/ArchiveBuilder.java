/*
 * Writes an archive's contents through the supplied ArchiveWriter, passing I/O failures to the
 * caller.
 */
package unnamed;

import java.io.IOException;

public interface ArchiveBuilder {
	
	void build(ArchiveWriter writer) throws IOException;

}

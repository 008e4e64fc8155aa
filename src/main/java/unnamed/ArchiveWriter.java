/*
 * Adds entries to an archive and finishes it; openEntry takes a boxed size, so null can be passed.
 */
package unnamed;

import java.io.IOException;

public interface ArchiveWriter {

	ArchiveWriter withEntry(ArchiveEntry archiveEntry) throws IOException;

	void finish() throws IOException;

	EntryWriter openEntry(ArchiveEntry entry, Long uncompressedSize)
			throws IOException;

}

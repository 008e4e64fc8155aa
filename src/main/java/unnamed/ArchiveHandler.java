/*
 * Source side of an archive: its length, a writer, and entry streams opened at a block offset,
 * plus an optional password and an executor.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ArchiveHandler {

	public abstract long getLength();

	public abstract ArchiveWriter createWriter();

	public abstract EntryStream openStream(long blockOffset);

	public char[] getPassword() {
		// No password by default; VolumeCipherFactory rejects a null password with
		// ArchiveException.
		return null;
	}

	public ExecutorService getExecutor() {
		// Each call creates a separate cached thread pool.
		return Executors.newCachedThreadPool();
	}
}

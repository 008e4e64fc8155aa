/*
 * Compares files by File.length(), smaller first, and passes isAsc up to FileComparator.
 */
package unnamed;

import java.io.File;

class SizeComparator extends FileComparator {

	public SizeComparator(boolean isAsc) {
		super(isAsc);
	}

	@Override
	protected int compareOrdered(File file1, File file2) {
		return Long.valueOf(file1.length()).compareTo(file2.length());
	}
}

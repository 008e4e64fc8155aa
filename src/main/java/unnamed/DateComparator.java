/*
 * Compares files by last-modified time, passing the ascending flag on to FileComparator.
 */
package unnamed;

import java.io.File;

class DateComparator extends FileComparator {

	public DateComparator(boolean isAsc) {
		super(isAsc);
	}

	@Override
	protected int compareOrdered(File file1, File file2) {
		// Long.compareTo avoids the int overflow that subtracting the two timestamps could cause.
		return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
	}
}

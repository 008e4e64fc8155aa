/*
 * Orders files by name, ignoring case, and passes the direction flag to FileComparator.
 */
package unnamed;

import java.io.File;

class NameComparator extends FileComparator {

	public NameComparator(boolean isAsc) {
		super(isAsc);
	}

	@Override
	protected int compareOrdered(File file1, File file2) {
		return file1.getName().compareToIgnoreCase(file2.getName());
	}
}

/*
 * Base for File comparators: subclasses write ascending order only in compareOrdered, and
 * compareFiles swaps the arguments for descending.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

abstract class FileComparator implements Comparator {

    protected boolean ascending = true;

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles((File)lhs, (File)rhs);
    }

    public FileComparator(final boolean ascending) {
        this.ascending = ascending;
    }

    public FileComparator() {
        this(true);
    }

    public int compareFiles(final File lhs, final File rhs) {
        // Example: when descending, compare(a, b) calls compareOrdered(b, a), so the sign flips.
        return compareOrdered(ascending ? lhs : rhs, !ascending ? lhs : rhs);
    }

    protected abstract int compareOrdered(final File lhs, final File rhs);

}

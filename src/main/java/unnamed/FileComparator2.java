/*
 * Sorts file system entries so that directories (entries whose getChildren is non-null) come
 * before files. Within each group it sorts by name, size or last-modified time, chosen by sortBy,
 * and ascending reverses only this second step.
 */
package unnamed;

import java.util.Comparator;

public class FileComparator2 implements Comparator<FileSystemEntry> {

    private final int sortBy;
    private final boolean ascending;

    public FileComparator2(int sortBy, boolean ascending) {
        this.sortBy = sortBy;
        this.ascending = ascending;
    }

    @Override
    public int compare(FileSystemEntry lhs, FileSystemEntry rhs) {
        // Rank is 0 with children and 1 without, so a directory against a file gives -1 and sorts
        // first whatever the direction.
        int rank = sortRank(lhs) - sortRank(rhs);
        return rank != 0 ? rank : ascending ? compareBySortKey(lhs, rhs) : compareBySortKey(rhs, lhs);
    }

    private int compareBySortKey(FileSystemEntry lhs, FileSystemEntry rhs) {
        // Any sortBy other than 1, 2 or 3 throws IllegalArgumentException, but only when two
        // entries of the same rank are compared.
        switch (sortBy) {
            case 1:
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            case 2:
                return toLongOrZero(lhs.getSize()).compareTo(toLongOrZero(rhs.getSize()));
            case 3:
                return toLongOrZero(lhs.getLastModified()).compareTo(toLongOrZero(rhs.getLastModified()));
        }
        throw new IllegalArgumentException();
    }

    private static Long toLongOrZero(Long value) {
        return value != null ? value : 0L;
    }

    private static int sortRank(FileSystemEntry fsObject) {
        return fsObject.getChildren() != null ? 0 : 1;
    }
}

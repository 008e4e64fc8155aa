/*
 * Maps a sort-mode number to a comparator. An unknown mode yields null, which Collections.sort
 * treats as the natural File ordering.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

class FileComparatorFactory {

    // sort modes: 1 = name, 2 = size, 3 = date
    public static Comparator<File> createComparator(final int sortedBy, final boolean ascending) {
        final FileComparator result;
        switch(sortedBy) {
            case 1:
                result = new NameComparator(ascending);
                break;
            case 2:
                result = new SizeComparator(ascending);
                break;
            case 3:
                result = new DateComparator(ascending);
                break;
            default:
                // Mode 0 or any other unlisted value lands here.
                result = null;
        }
        return result;
    }

    /**
     * Same modes, except size (2) sorts by name. DirectoryScanner uses this variant for
     * directories and createComparator for files.
     */
    public static Comparator<File> createAltComparator(final int sortedBy, final boolean ascending) {
        final FileComparator result;
        switch(sortedBy) {
            case 1:
            case 2:
                result = new NameComparator(ascending);
                break;
            case 3:
                result = new DateComparator(ascending);
                break;
            default:
                result = null;
        }
        return result;
    }
}

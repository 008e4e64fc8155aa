/*
 * Sorts a list of NetworkFile in place for display. sort picks a key comparator from a preference
 * string (name, size or last-modified date) and reverses it when descending. It then wraps the
 * result so that directories come before files in either direction. The three comparator fields
 * are stateless and shared. An unknown or null preference fails before any sorting starts.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.common.primitives.Longs;

import org.openintents.filemanager.network.NetworkFile;

public class FileSorter
{
    private static Comparator<NetworkFile> byName = new Comparator<NetworkFile>()
    {
        @Override
        public int compare(NetworkFile lhs, NetworkFile rhs)
        {
            // String.compareTo is case-sensitive, so "B" sorts before "a".
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    private static Comparator<NetworkFile> bySize = new Comparator<NetworkFile>()
    {
        @Override
        public int compare(NetworkFile lhs, NetworkFile rhs)
        {
            return Longs.compare(lhs.getSize(), rhs.getSize());
        }
    };

    private static Comparator<NetworkFile> byLastModified = new Comparator<NetworkFile>()
    {
        @Override
        public int compare(NetworkFile lhs, NetworkFile rhs)
        {
            return Longs.compare(lhs.getDate(), rhs.getDate());
        }
    };

    private FileSorter() { }


    public static void sort(List<NetworkFile> networkFiles, String sortBy, boolean ascending)
    {
        // Reversal is applied inside the directories-first wrapper, so descending flips only the
        // key order. For example, files "a", "b" and directory "c" sorted descending by name give
        // c, b, a, and directory "z" would still precede file "b".
        Collections.sort(networkFiles, directoriesFirst(applyOrder(ascending, comparatorFor(sortBy))));
    }

    private static Comparator<NetworkFile> directoriesFirst(final Comparator<NetworkFile> comparator)
    {
        return new Comparator<NetworkFile>()
        {
            @Override
            public int compare(NetworkFile lhs, NetworkFile rhs)
            {
                // A mixed pair puts the directory first: a file compared to a directory returns 1.
                // Two files or two directories fall through to the key comparator.
                if (lhs.isFile()) {
                    if (!rhs.isFile()) {
                        return 1;
                    }
                } else if (rhs.isFile()) {
                    return -1;
                }
                return comparator.compare(lhs, rhs);
            }
        };
    }

    private static Comparator<NetworkFile> applyOrder(boolean ascending,
                                                      final Comparator<NetworkFile> delegateComparator)
    {
        return 
            !ascending
                ? Collections.reverseOrder(delegateComparator)
                : delegateComparator;
    }
        
    private static Comparator<NetworkFile> comparatorFor(final String sortPref)
    {
        final Comparator<NetworkFile> delegateComparator;
        // A null preference throws NullPointerException here; any other unmatched string throws
        // IllegalArgumentException carrying that string.
        if (sortPref.equals("sort_by_name")) {
            delegateComparator = byName;
        } else if (sortPref.equals("sort_by_size")) {
            delegateComparator = bySize;
        } else if (sortPref.equals("sort_by_last_modif")) {
            delegateComparator = byLastModified;
        } else {
            throw new IllegalArgumentException(sortPref);
        }
        return delegateComparator;
    }

}

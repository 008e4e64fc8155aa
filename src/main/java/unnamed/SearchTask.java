/*
 * Searches a directory tree breadth-first for names matching a glob, reporting hits to a
 * SearchListener in pages of at least 50. The pending-folder queue and both counters persist
 * between runs. Running the same instance again, through the LoadMoreItem that holds it, therefore
 * continues where the last page stopped. A null or empty glob only clears the results.
 */
package unnamed;

import android.os.Build;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTask implements Runnable
{
    private final Pattern pattern;
    private final SearchListener listener;
    /**
     * The one more item holds this task, so running its task resumes this same search.
     */
    private final LoadMoreItem moreItem = new LoadMoreItem(this);
    /**
     * ArrayDeque exists from API 9; older releases use LinkedList as the queue.
     */
    private final Queue<File> pendingFolders = Build.VERSION.SDK_INT >= 9
            ? new ArrayDeque<File>()
            : new LinkedList<File>();

    private int foundCount;
    /**
     * foundCount at the end of the last page; it is the base for the next page's 50-hit target.
     */
    private int previousTotal;

    public SearchTask(String globPattern, File startingDirectory, SearchListener listener)
    {
        this.listener = listener;
        this.pattern = globToPattern(globPattern);
        pendingFolders.add(startingDirectory);
    }

    public void run()
    {
        if (pattern == null) {
            listener.clearResults();
        }
        else {
            // The first page clears old results. Later pages keep them and only remove the more
            // item.
            if (previousTotal == 0) {
                listener.clearResults();
            } else {
                listener.removeMoreItem(moreItem);
            }
            listener.onSearchStart();
            try {
                // A page ends only between folders, so it can exceed 50 hits. For example, folders
                // with 30 and 40 hits give 70 on the first page, and the next page then runs until
                // 120.
                while (foundCount < previousTotal + 50) {
                    File folder = pendingFolders.poll();
                    if (folder == null) break;
                    searchFolder(folder);
                }
                // If searchFolder throws, this is skipped, but onPageDone still runs.
                previousTotal = foundCount;
            } finally {
                listener.onPageDone();
            }
            // Cancellation empties the queue, so a cancelled search is also reported as finished.
            if (pendingFolders.isEmpty()) {
                listener.onSearchFinished();
            } else {
                listener.addItem(moreItem);
            }
        }
    }

    private void searchFolder(File folder)
    {
        // list() returns null for an unreadable folder or a non-directory; such a folder is
        // skipped.
        String[] children = folder.list();
        if (children != null) {
            for (String child : children) {
                if (listener.isCancelled()) {
                    pendingFolders.clear();
                    return;
                }
                File file = new File(folder, child);
                boolean isDirectory = file.isDirectory();
                if (isDirectory) {
                    // Subfolders are queued for later levels and are also matched as names
                    // themselves.
                    pendingFolders.add(file);
                }
                Matcher matcher = pattern.matcher(child);
                // find() matches anywhere in the name, so the glob is unanchored: "a*" matches
                // "banana" at index 1.
                if (matcher.find()) {
                    ++foundCount;
                    listener.addItem(new SearchResult(child,
                            matcher.start(),
                            matcher.end(),
                            folder.getPath(),
                            file.lastModified(),
                            isDirectory ? null : file.length()));
                }
            }
        }
    }

    private static Pattern globToPattern(String globPattern)
    {
        // Quotes the whole glob and breaks the quoting around each * and ? to insert .* and .
        // instead; "*.txt" becomes \Q\E.*\Q.txt\E. Matching ignores case.
        return
            Strings.isNullOrEmpty(globPattern)
                ? null
                : Pattern.compile(
                        "\\Q" +
                            globPattern
                                .replace("*", "\\E.*\\Q")
                                .replace("?", "\\E.\\Q")
                        + "\\E",
                Pattern.CASE_INSENSITIVE);
    }
}

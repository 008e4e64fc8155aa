package unnamed;

/**
 * Receives the page-by-page progress of a search; SearchTask also polls isCancelled to stop early.
 */
public interface SearchListener
{
    void clearResults();
    void onSearchStart();
    void addItem(SearchItem item);
    void removeMoreItem(SearchItem item);
    void onPageDone();
    void onSearchFinished();
    boolean isCancelled();
}

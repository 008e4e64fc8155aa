/*
 * Search list entry that holds the task to run to fetch the next page of results.
 */
package unnamed;

public class LoadMoreItem implements SearchItem
{
    public final Runnable task;

    public LoadMoreItem(Runnable task)
    {
        this.task = task;
    }
}

package unnamed;

/**
 * A row of the search result list: a SearchResult or the trailing LoadMoreItem.
 */
public interface SearchItem
{
}

/*
 * Renders a mixed list of search items. SearchResult entries become SearchResultView rows bound
 * with the shared IconLoader, and a LoadMoreItem becomes a SearchMoreView. Any other item type
 * throws IllegalArgumentException.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.openintents.filemanager.search.SearchMoreView;
import org.openintents.filemanager.search.SearchResultView;

public class SearchResultAdapter extends ArrayAdapter<SearchItem>
{
    private final IconLoader iconLoader;
    private Context context;

    public SearchResultAdapter(Context context, IconLoader iconLoader)
    {
        // The layout resource is 0 because getView builds its views itself instead of inflating
        // one.
        super(context, 0);
        this.context = context;
        this.iconLoader = iconLoader;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent)
    {
        SearchItem item = getItem(position);
        View view;
        if (item instanceof SearchResult) {
            SearchResultView searchView;
            // A recycled view is reused only when it has the needed class. Both item kinds share
            // one view type, so the list may hand back a view of the other kind.
            if (recycledView instanceof SearchResultView) {
                recycledView = searchView = (SearchResultView) recycledView;
            } else {
                recycledView = searchView = new SearchResultView(getContext());
            }
            searchView.bind(context, (SearchResult) item, iconLoader);
            view = searchView;
        }
        else if (item instanceof LoadMoreItem) {
            if (!(recycledView instanceof SearchMoreView)) {
                recycledView = new SearchMoreView(getContext());
            }
            view = recycledView;
        }
        else {
            throw new IllegalArgumentException(item.getClass().getName());
        }
        return view;
    }
}

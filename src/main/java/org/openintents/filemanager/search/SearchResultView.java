package org.openintents.filemanager.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.b1.android.filemanager.R;

import unnamed.DirectoryScanner;
import unnamed.IconLoader;
import unnamed.SearchResult;

/**
 * Grid row for one search result: it shows the icon, the name with its matched part colored, the
 * parent path and the file info. SearchActivity reads its icon to use as the context-menu header.
 */
public class SearchResultView extends LinearLayout {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView parentView;
    private final TextView infoView;

    public SearchResultView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_search_result, this, true);
        iconView = (ImageView) findViewById(R.id.search_item_icon);
        nameView = (TextView) findViewById(R.id.search_item_name);
        parentView = (TextView) findViewById(R.id.search_item_parent);
        infoView = (TextView) findViewById(R.id.search_item_info);
    }

    public void bind(Context context, SearchResult searchResult, IconLoader iconLoader) {
        // The last argument passed to the icon loader is whether the result has no size.
        iconLoader.display(iconView, searchResult.parentPath, searchResult.name, searchResult.size == null);
        nameView.setText(highlightName(context, searchResult));
        parentView.setText(searchResult.parentPath);
        // lastModified is boxed to a Long to suit the formatter's parameter type.
        infoView.setText(DirectoryScanner.formatFileInfo(getContext(), searchResult.size, Long.valueOf(searchResult.lastModified)));
    }

    public Drawable getIconDrawable() {
        return iconView.getDrawable();
    }

    /**
     * Colors the characters from matchStart up to matchEnd, with matchEnd excluded. For example,
     * name "report.txt" with a match from 0 to 6 colors "report". The bounds must satisfy 0 ≤
     * start ≤ end ≤ name length, or setSpan throws IndexOutOfBoundsException.
     */
    private static SpannableString highlightName(Context context, SearchResult searchResult) {
        SpannableString result = new SpannableString(searchResult.name);
        result.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.selected_item)), searchResult.matchStart, searchResult.matchEnd, 0);
        return result;
    }

}

/*
 * Grid row for the load-more item; it inflates its layout straight into this frame.
 */
package org.openintents.filemanager.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.b1.android.filemanager.R;

public class SearchMoreView extends FrameLayout {

    public SearchMoreView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_search_more, this, true);
    }

}

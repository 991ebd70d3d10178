// Stand-in for the pull-to-refresh library (com.widget.pulltofresh): a pull-to-refresh list. The list
// keeps one (empty, unselectable) header row at position 0, so item positions reported to the click
// listener count from 1.
package com.widget.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class PullToRefreshAdapterViewBase<T extends ListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by subclasses on the list they create. */
    static <L extends ListView> L withHeaderRow(L list) {
        View headerRow = new View(list.getContext());
        headerRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        list.addHeaderView(headerRow, null, false);
        list.setHeaderDividersEnabled(false);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}

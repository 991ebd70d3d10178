// Stand-in for the pull-to-refresh library (com.widget.pulltofresh): pull-to-refresh around a ListView
// (header row at position 0).
package com.widget.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return withHeaderRow(new ListView(context));
    }
}

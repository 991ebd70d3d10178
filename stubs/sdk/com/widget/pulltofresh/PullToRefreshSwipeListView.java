// Stand-in for the pull-to-refresh library (com.widget.pulltofresh): pull-to-refresh around a
// SwipeListView (header row at position 0).
package com.widget.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        return withHeaderRow(new SwipeListView(context));
    }
}

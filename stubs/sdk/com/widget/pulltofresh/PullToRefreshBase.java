// Stand-in for the pull-to-refresh library (com.widget.pulltofresh): wraps a scrollable view. Pulling down
// while it is at its top (modes PULL_FROM_START, BOTH) calls onPullDownToRefresh; pulling up at its end
// (BOTH) calls onPullUpToRefresh. A small text line above or below shows the pull and the running refresh
// until onRefreshComplete(). DISABLED: no pulling.
package com.widget.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Turns vertical drags on the wrapped view into refresh calls. A gesture becomes a pull only once
 * it moves past the touch slop from its ACTION_DOWN point, in a direction the mode allows, while
 * the view cannot scroll further that way. From then on, events are intercepted and the indicator
 * text changes at pullDistance (60 dp). Only an ACTION_UP at or past that distance starts a
 * refresh; a shorter release or a cancel hides the text. While refreshing, all tracking stops
 * until onRefreshComplete(). Only the text lines change; the wrapped view itself never moves.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        boolean pullsFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean pullsFromEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0;
    private static final int FROM_START = 1;
    private static final int FROM_END = 2;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float initialY;
    private int pulling = NONE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = indicator(context);
        footerView = indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends the running refresh; does nothing when none runs. */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return mode != Mode.DISABLED && !refreshing;
    }

    /** Follows a gesture; true once it has become a pull. */
    private boolean track(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            pulling = NONE;
            return false;
        }
        float dy = event.getY() - initialY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == NONE) {
                    if (dy > touchSlop && mode.pullsFromStart() && !refreshableView.canScrollVertically(-1)) {
                        pulling = FROM_START;
                    } else if (dy < -touchSlop && mode.pullsFromEnd() && !refreshableView.canScrollVertically(1)) {
                        pulling = FROM_END;
                    }
                }
                if (pulling == FROM_START) {
                    show(headerView, dy >= pullDistance ? "松开刷新" : "下拉刷新");
                } else if (pulling == FROM_END) {
                    show(footerView, -dy >= pullDistance ? "松开加载" : "上拉加载");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulled = pulling;
                pulling = NONE;
                boolean release = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (pulled == FROM_START && release && dy >= pullDistance) {
                    refresh(true);
                } else if (pulled == FROM_END && release && -dy >= pullDistance) {
                    refresh(false);
                } else if (pulled != NONE) {
                    onRefreshComplete();
                }
                return pulled != NONE;
        }
        return pulling != NONE;
    }

    private void refresh(boolean fromStart) {
        refreshing = true;
        if (fromStart) {
            show(headerView, "正在刷新…");
            if (listener != null) {
                listener.onPullDownToRefresh(this);
            }
        } else {
            show(footerView, "正在加载…");
            if (listener != null) {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private static void show(TextView indicator, String text) {
        indicator.setText(text);
        indicator.setVisibility(VISIBLE);
    }

    private static TextView indicator(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }
}

// Stand-in for the pull-to-refresh library (com.widget.pulltofresh): a ListView whose rows slide left by
// getRightViewWidth() under a horizontal swipe, showing the row's right pane (laid out past the row's
// right edge by the adapter). One row is open at a time; a touch elsewhere or clearChoices() closes it.
package com.widget.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Each gesture is tied to the row under its ACTION_DOWN; header rows never swipe. A move becomes a
 * swipe once it passes the touch slop and is wider than it is tall. The list's own handler then
 * gets a cancel, so scrolling and clicks stop. The row is scrolled between 0 and rightViewWidth
 * (80 dp). On release, the row snaps open if more than half its pane shows, and shut otherwise.
 */
public class SwipeListView extends ListView {

    private final int rightViewWidth;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int startScroll;
    private View touchedRow;
    private View openRow;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Width in pixels of each row's right pane. */
    public int getRightViewWidth() {
        return rightViewWidth;
    }

    @Override
    public void clearChoices() {
        super.clearChoices();
        closeOpenRow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startSwipe(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event)) {
            swiping = true;
        }
        return super.onInterceptTouchEvent(event) || swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startSwipe(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isSwipe(event)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int scroll = (int) Math.max(0, Math.min(rightViewWidth, startScroll - dx));
                    touchedRow.scrollTo(scroll, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (touchedRow.getScrollX() > rightViewWidth / 2) {
                        touchedRow.scrollTo(rightViewWidth, 0);
                        openRow = touchedRow;
                    } else {
                        touchedRow.scrollTo(0, 0);
                        openRow = null;
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        return touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
    }

    private void startSwipe(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        touchedRow = position == INVALID_POSITION || position < getHeaderViewsCount()
                ? null : getChildAt(position - getFirstVisiblePosition());
        if (openRow != null && openRow != touchedRow) {
            closeOpenRow();
        }
        startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
    }
}

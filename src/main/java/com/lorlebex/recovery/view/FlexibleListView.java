/*
 * ListView with a stretchy header: dragging down past the top enlarges the first header view, and
 * releasing the touch animates it back to the height it had when added. The header's original
 * height also drives an overlay drawable's alpha as the header scrolls away.
 */
package com.lorlebex.recovery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ListView;

public class FlexibleListView extends ListView {

    private View headerView;
    /**
     * Height from the header's layout params at the time it was added; every shrink animation
     * returns to this value.
     */
    private int headerHeight;
    private Drawable overlayDrawable;

    public FlexibleListView(Context context) {
        super(context);
    }

    public FlexibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexibleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int alphaForOffset(int offset) {
        // Maps scroll offset to alpha 0–255: with headerHeight 200, offset 50 gives 63, and 200 or
        // more gives 255. A headerHeight of 0 always takes the first branch, so it never divides
        // by zero.
        return offset >= headerHeight ? 255 : (int) ((255 * (float) offset) / headerHeight);
    }

    private void restoreHeaderHeight() {
        // The single value does not matter; only the animated fraction, which the overshoot
        // interpolator can push past 1, is used.
        ValueAnimator animator = ValueAnimator.ofInt(1);
        animator.setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                // Each frame removes that fraction of the current excess over headerHeight: height
                // 300, original 200, fraction 0.5 gives 250. At fraction 1 the excess is gone.
                params.height -= (fraction * (headerView.getLayoutParams().height - headerHeight));
                headerView.requestLayout();
            }
        });
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        // Only the first header added is tracked; ListView's one-argument addHeaderView also ends
        // up here. The view must already have layout params with a set height, or reading
        // lp.height fails.
        if (this.headerView == null) {
            this.headerView = v;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            headerHeight = lp.height;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (overlayDrawable != null) {
            overlayDrawable.setAlpha(alphaForOffset(Math.abs(headerView.getTop())));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (headerView != null) {
            if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                // Runs on every release; when the header is already at its original height, each
                // step subtracts zero.
                restoreHeaderHeight();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // 上边拉拽操作
        if (headerView != null && isTouchEvent && deltaY < 0) {
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            // Only touch-driven drags past the top (deltaY < 0) stretch the header, by a third of
            // the drag: deltaY -30 adds 10 px.
            params.height += Math.abs(deltaY / 3.0);
            headerView.requestLayout();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}

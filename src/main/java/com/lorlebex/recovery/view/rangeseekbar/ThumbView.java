/*
 * Makes a draggable thumb for a two-thumb range bar. While dragging it follows the finger within
 * leftLimit and rightLimit, and stays at least partWidth from the other thumb. On release it snaps
 * to the nearest entry of degXs. Each move lays it out again, invalidates the RangeSeekBar and
 * reports a changed position once to OnThumbListener. The owner must set the limits, ticks, part
 * width and the other thumb first.
 */
package com.lorlebex.recovery.view.rangeseekbar;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * RangeSeekBar 的滑块，松手后停在最近的刻度上
 */
public class ThumbView extends ImageView {

    private RangeSeekBar rangeSeekBar;
    private OnThumbListener onThumbListener;
    // 1 左滑块, 2 右滑块
    private int objectType;
    private int centerX;
    private int leftLimit;
    private int rightLimit;
    private float[] degXs;
    private float partWidth;
    /**
     * Starts at -1, so the first computed position is always reported.
     */
    private int position = -1;
    private boolean dragging;
    private ThumbView mThumbLeft;
    private ThumbView mThumbRight;

    public ThumbView(Context context) {
        super(context);
    }

    public void setRangeSeekBar(RangeSeekBar rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    public void setOnThumbListener(OnThumbListener listener) {
        this.onThumbListener = listener;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public void setLimit(int leftLimit, int rightLimit) {
        this.leftLimit = leftLimit;
        this.rightLimit = rightLimit;
    }

    public void setDegXs(float[] degXs) {
        this.degXs = degXs;
        updatePosition();
    }

    public void setPartWidthSave(float partWidth) {
        this.partWidth = partWidth;
    }

    public void setNewValues(int value) {
        setPosition(value);
    }

    public void setmThumbLeft(ThumbView thumbLeft) {
        this.mThumbLeft = thumbLeft;
    }

    public void setmThumbRight(ThumbView thumbRight) {
        this.mThumbRight = thumbRight;
    }

    public boolean isDragging() {
        return dragging;
    }

    public int getCenterX() {
        return centerX;
    }

    /**
     * The centre is clamped first, then the view is laid out around it, keeping its measured width
     * and current top and bottom.
     */
    public void setCenterX(int x) {
        centerX = clamp(x);
        int width = getMeasuredWidth();
        layout(centerX - width / 2, getTop(), centerX - width / 2 + width, getBottom());
        updatePosition();
        if (rangeSeekBar != null) {
            rangeSeekBar.invalidate();
        }
    }

    private int clamp(int x) {
        int min = leftLimit;
        int max = rightLimit;
        // 两个滑块之间至少隔一个刻度
        if (objectType == 1 && mThumbRight != null && mThumbRight.getCenterX() > 0) {
            // A centre of 0 or less counts as not yet placed, and the gap rule is skipped. For
            // example, with the right thumb at 500 and partWidth 80.5, the left thumb stops at
            // 419.
            max = Math.min(max, (int) (mThumbRight.getCenterX() - partWidth));
        } else if (objectType == 2 && mThumbLeft != null && mThumbLeft.getCenterX() > 0) {
            min = Math.max(min, (int) (mThumbLeft.getCenterX() + partWidth));
        }
        if (x < min) {
            x = min;
        }
        if (x > max) {
            x = max;
        }
        return x;
    }

    /**
     * 最近刻度的下标
     */
    private int nearestIndex(int x) {
        int index = 0;
        // Ties keep the lower index because the comparison is strict.
        for (int i = 1; i < degXs.length; i++) {
            if (Math.abs(degXs[i] - x) < Math.abs(degXs[index] - x)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 刻度下标 1 (08:00) 对应位置 0
     */
    private void updatePosition() {
        if (degXs == null || degXs.length == 0) {
            return;
        }
        int newPosition = nearestIndex(centerX) - 1;
        // Index 0 would give -1, so it also folds into position 0; a nearest index of 3 gives
        // position 2.
        if (newPosition < 0) {
            newPosition = 0;
        }
        setPosition(newPosition);
    }

    private void setPosition(int newPosition) {
        if (newPosition != position) {
            position = newPosition;
            if (onThumbListener != null) {
                onThumbListener.onThumbChanged(position);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // event.getX is relative to this thumb, so getLeft is added to get x in the parent's
        // coordinates, which centerX and degXs use.
        int x = getLeft() + (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops the parent from taking over the rest of the gesture, such as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                setCenterX(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (degXs != null && degXs.length > 0) {
                    // Clamping before snapping picks a tick inside the allowed range. setCenterX
                    // clamps again in case that tick lies beyond it.
                    setCenterX((int) degXs[nearestIndex(clamp(x))]);
                } else {
                    setCenterX(x);
                }
                break;
        }
        return true;
    }

    public interface OnThumbListener {
        void onThumbChanged(int position);
    }
}

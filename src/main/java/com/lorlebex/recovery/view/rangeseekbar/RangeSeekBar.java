/*
 * Draws a horizontal time-range selector as a ViewGroup that holds two draggable ThumbView
 * children above a grey track cut into 26 steps, with a label every four steps from 08:00 to
 * 20:00. onMeasure works out the step width and the thumb limits from the width it is given,
 * onLayout places the thumbs and hands them those limits, and the first onDraw computes the step
 * positions the thumbs use. Thumb callbacks store leftValue and rightValue and pass both to the
 * OnRangeChangeListener. setPlaceLeft moves the left limit and marks the thumbs to be reset on the
 * next layout.
 */
package com.lorlebex.recovery.view.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.RecoveryApp;

public class RangeSeekBar extends ViewGroup {

    private Context context;
    private int barHeight;
    private Drawable thumbDrawable;
    private Drawable placeIcon;
    private int placeIconHeight;
    private ThumbView leftThumb;
    private ThumbView rightThumb;
    private OnRangeChangeListener rangeChangeListener;
    /**
     * Static, so it is shared by every instance; each constructor overwrites it with 20dp in
     * pixels.
     */
    public static int thumbHeight;
    private int barTop;

    public int layoutLeft;
    public int layoutTop;
    public int layoutRight;
    public int layoutBottom;

    private int leftValue;
    private int rightValue;

    private int leftOrigin;
    private int leftLimit;
    private int rightLimit;

    /**
     * Static and shared across instances; copied from stepWidth on every layout and passed to both
     * thumbs.
     */
    private static float partWidth;
    private int paddingX;
    private int stepCount = 26;
    /**
     * Label for tick i reads hours[(i - 2) / 2]; the highest i, 26, gives index 12, the last
     * entry.
     */
    private int[] hours = new int[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    private String hourSuffix = ":00";
    private String halfHourSuffix = ":30";

    private float stepWidth;
    private int startIndex = 0;

    /**
     * Holds stepCount + 1 entries; drawTicks fills entry k with paddingX + k * stepWidth for k
     * from 0 to 26.
     */
    private float[] stepPositions = new float[stepCount + 1];
    private boolean needsStepPositions = true;
    private boolean needsThumbReset = true;
    private int bottomMargin = 0;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Starts at the far end so the reported range covers every step before any thumb callback
        // fires.
        rightValue = stepCount;

        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.t_r_to_new);

        Log.e("kecai", "--最大哦dddd------" + bottomMargin);
        setBackgroundDrawable(new BitmapDrawable());
        thumbHeight = DensityUtil.dip2px(context, 20.0F);
        barHeight = DensityUtil.dip2px(context, 4.0F);
        thumbDrawable = getResources().getDrawable(
                R.drawable.rod_handshank_butten);
        placeIcon = getResources().getDrawable(R.drawable.rod_place_icon);
        placeIconHeight = placeIcon.getIntrinsicHeight();
        // The track sits below the place icon and the thumb height, and the tick marks rise above
        // it.
        barTop = thumbHeight + placeIconHeight;
        leftThumb = new ThumbView(getContext());
        leftThumb.setRangeSeekBar(this);
        leftThumb.setObjectType(1);
        leftThumb.setImageDrawable(thumbDrawable);
        rightThumb = new ThumbView(getContext());
        rightThumb.setRangeSeekBar(this);
        rightThumb.setObjectType(2);
        rightThumb.setImageDrawable(thumbDrawable);
        addView(leftThumb);
        addView(rightThumb);
        leftThumb.setOnThumbListener(new ThumbView.OnThumbListener() {
            @Override
            public void onThumbChanged(int position) {
                // Left position is passed on unchanged, paired with the last stored right value.
                leftValue = position;
                if (rangeChangeListener != null) {
                    rangeChangeListener.onRangeChanged(position, rightValue);
                }
            }
        });
        rightThumb.setOnThumbListener(new ThumbView.OnThumbListener() {
            @Override
            public void onThumbChanged(int position) {
                // The right thumb reports one more than the exposed value: position 26 gives 25,
                // and position 0 is clamped to 0 rather than -1.
                rightValue = position - 1;
                if (rightValue < 0) {
                    rightValue = 0;
                }

                if (rangeChangeListener != null) {
                    rangeChangeListener.onRangeChanged(leftValue, rightValue);
                }
            }
        });
    }

    private String padTwoDigits(int n) {
        // For example 8 becomes "08" and 12 stays "12".
        return (n < 10) ? ("0" + n) : ("" + n);
    }

    private void updateThumbs() {
        // Both thumbs get startIndex; the left one goes to the first tick (leftOrigin) and the
        // right one to rightLimit, which is stepCount - 1 steps in.
        leftThumb.setNewValues(startIndex);
        leftThumb.setCenterX(leftOrigin);
        rightThumb.setNewValues(startIndex);
        rightThumb.setCenterX(rightLimit);
    }

    protected void drawBar(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.grey));
        // Grey track runs 2px past the padding on each side; the blue fill is drawn between the
        // current thumb centres, so it follows a drag.
        canvas.drawRect(
                new Rect(paddingX - 2, barTop, getWidth() - paddingX + 2,
                        barTop + barHeight), paint);
        paint.setColor(getResources().getColor(R.color.blue));
        canvas.drawRect(
                new Rect(leftThumb.getCenterX(), barTop,
                        rightThumb.getCenterX(), barTop + barHeight), paint);
    }

    protected void drawTicks(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(getResources().getColor(R.color.grey));
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        // Draws 25 ticks, for i from 2 to 26, at x = paddingX + (i - 1) * stepWidth.
        for (int i = 2; i <= stepCount; i++) {
            if (i <= stepCount) {
                float x = paddingX + (i - 1) * stepWidth;
                // 第一个刻度要加一个0,0位置的坐标
                if (needsStepPositions) {
                    if (i == 2) {
                        // At i = 2, x is paddingX + stepWidth, so entry 0 becomes paddingX; at i =
                        // 26 the extra entry 26 becomes paddingX + 26 * stepWidth.
                        stepPositions[0] = (x - stepWidth);
                    }
                    stepPositions[i - 1] = x;

                    if (i == stepCount) {
                        stepPositions[i] = (x + stepWidth);
                    }
                }
                int tickBottom;
                // 如果是在大刻度位置
                if (i % 2 == 0) {
                    tickBottom = barTop - DensityUtil.dip2px(getContext(), 10.0F);
                    // Tall ticks with (i - 2) divisible by 4 (i = 2, 6, ..., 26) read hours 0, 2,
                    // ..., 12, giving seven labels: 08:00, 10:00 through 20:00.
                    if ((i - 2) % 4 == 0) {
                        canvas.drawText(padTwoDigits(hours[(i - 2) / 2])
                                + hourSuffix, x, tickBottom, paint);
                    } else {
                        canvas.drawText("", x, tickBottom, paint);
                    }
                } else {
                    tickBottom = barTop - DensityUtil.dip2px(getContext(), 5.0F);
                }
                // tickBottom is smaller than barTop, so each line runs upward from the top of the
                // track.
                canvas.drawLine(x, barTop, x, tickBottom, paint);
            }
        }

        // Positions are computed only on the first draw after construction, and both thumbs get
        // the same array.
        if (needsStepPositions) {
            leftThumb.setDegXs(stepPositions);
            rightThumb.setDegXs(stepPositions);
            for (int i = 0; i < stepPositions.length; i++) {
                Log.e("degXs", stepPositions[i] + ",");
            }
            needsStepPositions = false;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bar first, then ticks, so the ticks are painted over the track.
        drawBar(canvas);
        drawTicks(canvas);
        if (leftThumb.isDragging()) {
        } else if (rightThumb.isDragging()) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lTop = placeIconHeight + thumbHeight + barHeight;
        layoutLeft = l;
        layoutTop = t;
        layoutRight = r;
        layoutBottom = b;

        partWidth = stepWidth;

        // Limits are handed over on every layout, so values from onMeasure or setPlaceLeft reach
        // the thumbs.
        leftThumb.setLimit(leftLimit, rightLimit);
        // Thumbs sit just below the track and end bottomMargin above the view's bottom.
        leftThumb.layout(0, barTop + barHeight, leftThumb.getMeasuredWidth(), b - bottomMargin);
        rightThumb.setLimit(leftLimit, rightLimit);
        rightThumb.layout(rightLimit - DensityUtil.dip2px(context, 15.0F), barTop + barHeight, rightThumb.getMeasuredWidth(), b - bottomMargin);
        // Each thumb gets a reference to the other.
        rightThumb.setmThumbLeft(leftThumb);
        leftThumb.setmThumbRight(rightThumb);

        leftThumb.setPartWidthSave(partWidth);
        rightThumb.setPartWidthSave(partWidth);
        // The first layout and the one after setPlaceLeft put both thumbs on the outer ticks; other
        // passes keep them where the user left them.
        if (needsThumbReset) {
            needsThumbReset = false;
            updateThumbs();
        } else {
            leftThumb.setCenterX(leftThumb.getCenterX());
            rightThumb.setCenterX(rightThumb.getCenterX());
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Children are measured first so that leftThumb.getMeasuredHeight() in the height below is
        // current.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        paddingX = DensityUtil.dip2px(context, 15.0F);
        width = width - paddingX * 2;
        // Both operands are int, so this is floor(width / 26): a 1080px spec with paddingX 45
        // leaves 990, and 9900 / 260 = 38.
        stepWidth = (width * 10) / (stepCount * 10);
        // Continuing the example, leftOrigin = 45 + 38 = 83 and rightLimit = 45 + 38 * 25 = 995.
        leftOrigin = paddingX + (int) stepWidth;
        // When today is selected the left limit is startIndex + 1 steps in: startIndex 4 gives 38
        // * 5 + 45 = 235.
        leftLimit = RecoveryApp.todaySelected ? (int) (stepWidth * (startIndex + 1) + paddingX) : leftOrigin;
        rightLimit = paddingX + (int) (stepWidth * (stepCount - 1));
        int height = placeIconHeight + thumbHeight + barHeight + leftThumb.getMeasuredHeight();
        // Adding the padding back makes the measured width equal the full spec size.
        setMeasuredDimension(width + paddingX * 2, height);
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        rangeChangeListener = listener;
    }

    /**
     * 设置左侧滑块可移动的起始位置
     *
     * @param startAt
     */
    public void setPlaceLeft(int startAt) {
        if (null != leftThumb) {
            Log.i("limit", "计算前>>" + leftLimit + "time>>" + startAt);
            // Same rule as onMeasure, using the new start index.
            if (RecoveryApp.todaySelected) {
                leftLimit = (int) (stepWidth * (startAt + 1) + paddingX);
            } else {
                leftLimit = (int) (stepWidth + paddingX);
            }
            Log.i("limit", "finalLeftLimit>>" + leftLimit + "  mRightLimit>>" + rightLimit);
            // Only startAt 0 pushes the limits to the thumbs at once; other values reach them
            // through onLayout's setLimit calls.
            if (startAt == 0) {
                leftThumb.setLimit(leftLimit, rightLimit);
                rightThumb.setLimit(leftLimit, rightLimit);
                rightThumb.setmThumbLeft(leftThumb);
                leftThumb.setmThumbRight(rightThumb);
            }
            startIndex = startAt;
            // The next onLayout calls updateThumbs with this index and puts both thumbs back on
            // the outer ticks; nothing here requests that layout.
            needsThumbReset = true;
        }
    }

    public interface OnRangeChangeListener {
        /**
         * Left is the left thumb's position; right is the right thumb's position minus one, never
         * below 0.
         */
        public void onRangeChanged(int leftPinValue, int rightPinValue);
    }
}

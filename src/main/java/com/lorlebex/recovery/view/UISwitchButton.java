/*
 * Custom-drawn on/off switch built on a checkbox: it keeps its own checked state and draws a
 * background bitmap with a thumb bitmap at thumbX. A quick tap starts an animation toward the
 * opposite state; a drag moves the thumb with the finger, and releasing animates it to whichever
 * side its position favors. Each animation frame is a handler message about 16 ms apart that moves
 * the thumb until it reaches an end. setChecked is then posted, swapping the background and
 * notifying up to two listeners.
 */
package com.lorlebex.recovery.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.util.WeakActivityHandler;

public class UISwitchButton extends AppCompatCheckBox {

    private final int fullAlpha = 255;
    /**
     * Opacity for the whole drawing layer: 255 when enabled, 85 when disabled.
     */
    private int alpha = fullAlpha;
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Bitmap thumbNormal;
    private Bitmap thumbPressed;
    private Bitmap thumbBitmap;
    private Bitmap backgroundBitmap;

    private float switchWidth;
    private float switchHeight;
    private float thumbWidth;
    private float onPosition;
    private float offPosition;
    private float thumbX;
    /**
     * Holds the state instead of the checkbox superclass; isChecked, setChecked and drawing all
     * use this field.
     */
    private boolean checked;
    private boolean targetChecked;
    private boolean animating;
    private float animPosition;
    private float velocity;
    private RectF bounds;
    /**
     * Slide speed in dp per second; at density 2 it becomes 700 px/s, about 11.2 px per 16 ms
     * frame.
     */
    private final float slideDistanceDp = 350.0F;
    private float maxVelocity;
    private Paint paint;

    private int clickTimeout;
    private int touchSlop;
    private float downX;
    private float downY;
    private float downThumbX;

    private boolean notifying;
    private OnCheckedChangeListener checkedListener;
    private OnCheckedChangeListener widgetCheckedListener;

    private ClickRunnable pendingClick;
    /**
     * Fallback size in raw pixels when the XML gives no usable width and height.
     */
    private final int defaultWidth = 150;
    private final int defaultHeight = 78;

    private Handler handler = new WeakHandler(this);

    private static class WeakHandler extends WeakActivityHandler<UISwitchButton> {

        public WeakHandler(UISwitchButton button) {
            super(button);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1000 is the only code postFrame sends; its obj is the Runnable to run.
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null)
                        ((Runnable) msg.obj).run();
                    break;
                default:
                    break;
            }
        }
    }

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set before initAttributes, which uses it to pick the starting background and thumb
        // position, so the switch starts on.
        checked = true;
        initAttributes(context, attrs);
    }

    private void stopAnimation() {
        animating = false;
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {

        paint = new Paint();
        paint.setColor(Color.WHITE);

        Resources res = context.getResources();

        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.SwitchButton);

        int swidth = attrs.getDimensionPixelSize(R.styleable.SwitchButton_switchWidth, 0);
        int sheight = attrs.getDimensionPixelSize(R.styleable.SwitchButton_switchHeight, 0);

        attrs.recycle();

        if (swidth > 0 && sheight > 0) {
            // Shrinks one side to keep the 150:78 ratio: 300x100 becomes 192x100, and 200x200
            // becomes 200x104.
            if ((float) swidth / sheight > 150F / 78F) {
                swidth = (int) (sheight * (150F / 78F));
            } else if ((float) swidth / sheight < 150F / 78F) {
                sheight = (int) (swidth / (150F / 78F));
            }
        } else {
            swidth = defaultWidth;
            sheight = defaultHeight;
        }

        clickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        onBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_green);
        offBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_white);
        thumbNormal = BitmapFactory.decodeResource(res, R.drawable.switch_btn_normal);
        thumbPressed = BitmapFactory.decodeResource(res, R.drawable.switch_btn_pressed);

        onBitmap = Bitmap.createScaledBitmap(onBitmap, swidth, sheight, true);
        offBitmap = Bitmap.createScaledBitmap(offBitmap, swidth, sheight, true);
        // Thumbs are squares as tall as the track.
        thumbNormal = Bitmap.createScaledBitmap(thumbNormal, sheight, sheight, true);
        thumbPressed = Bitmap.createScaledBitmap(thumbPressed, sheight, sheight, true);
        thumbBitmap = thumbNormal;
        backgroundBitmap = checked ? onBitmap : offBitmap;
        switchWidth = onBitmap.getWidth();
        switchHeight = onBitmap.getHeight();
        thumbWidth = thumbNormal.getWidth();
        offPosition = 0;
        // The thumb's left edge travels from 0 to width minus thumb width: 150 - 78 = 72 at the
        // default size.
        onPosition = switchWidth - thumbWidth;
        thumbX = checked ? onPosition : offPosition;
        maxVelocity = (int) (slideDistanceDp * res.getDisplayMetrics().density + 0.5f);
        bounds = new RectF(0, 0, switchWidth, switchHeight);
    }

    private void startAnimation(boolean newState) {
        animating = true;
        velocity = newState ? maxVelocity : -maxVelocity;
        // The animation starts from the current thumb position; running the animator directly
        // performs the first step at once.
        animPosition = thumbX;
        new SwitchAnimator().run();
    }

    private void stepAnimation() {
        animPosition += velocity * 16F / 1000F;

        // Reaching either end stops the animation and schedules the final state. A drag released
        // on the same side still animates to that end, and setChecked then changes nothing.
        if (animPosition <= offPosition) {
            stopAnimation();
            animPosition = offPosition;
            setCheckedDelayed(false);
        } else if (animPosition >= onPosition) {
            stopAnimation();
            animPosition = onPosition;
            setCheckedDelayed(true);
        }

        thumbX = animPosition;
        invalidate();
    }

    private void setCheckedDelayed(final boolean newState) {
        postDelayed(new Runnable() { // apply the final state shortly after the last frame
            @Override
            public void run() {
                setChecked(newState);
            }
        }, 10);
    }

    private final class SwitchAnimator implements Runnable {

        @Override
        public void run() {
            // Once stepAnimation clears animating, no further frame is posted.
            if (animating) {
                stepAnimation();
                postFrame(this);
            }
        }
    }

    public void postFrame(Runnable r) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = r;
        handler.sendMessageDelayed(msg, 16);
    }

    @Override
    public boolean isChecked() {

        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing into an alpha layer fades the track and thumb together when the switch is
        // disabled.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        canvas.drawBitmap(thumbBitmap, thumbX, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always exactly the size of its scaled
        // bitmaps.
        setMeasuredDimension((int) switchWidth, (int) switchHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        // Distances from the last down position, used only to tell a tap from a drag on release.
        float dx = Math.abs(eventX - downX);
        float dy = Math.abs(eventY - downY);

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();

                if (parent != null) {
                    // Stops parents such as scroll views from taking over the gesture while the
                    // thumb is dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                downX = eventX;
                downY = eventY;
                thumbBitmap = thumbPressed;
                // The drag starts from the resting position for the current state, not from where
                // a running animation has the thumb.
                downThumbX = checked ? onPosition : offPosition;
                targetChecked = checked;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaTime = event.getEventTime() - event.getDownTime();
                // The thumb follows the finger's offset from the down point: off (0) plus a 30 px
                // move gives thumbX 30, clamped to the ends below.
                thumbX = downThumbX + event.getX() - downX;

                if (thumbX >= onPosition) {
                    thumbX = onPosition;
                }

                if (thumbX <= offPosition) {
                    thumbX = offPosition;
                }

                // True once the thumb's left edge passes (switchWidth - thumbWidth) / 2, which is
                // 36 at the default size: 30 means off, 40 means on.
                targetChecked = !(thumbX <= switchWidth / 2F - thumbWidth / 2F);
                break;
            case MotionEvent.ACTION_UP:
                thumbBitmap = thumbNormal;
                float time = event.getEventTime() - event.getDownTime();

                // Short, nearly still touches count as taps; post fails when the view is detached,
                // so the click then runs directly.
                if (dy < touchSlop && dx < touchSlop && time < clickTimeout) {
                    if (pendingClick == null) {
                        pendingClick = new ClickRunnable();
                    }
                    if (!post(pendingClick)) {
                        performClick();
                    }
                } else {
                    startAnimation(targetChecked);
                }
                break;
        }

        invalidate();
        // When disabled, false is returned for the down event, so the rest of that gesture does
        // not reach this view, although the down handling above has already run.
        return isEnabled();
    }

    /**
     * Starts an animation toward the opposite state instead of calling super, so the state changes
     * only after the animation ends.
     */
    @Override
    public boolean performClick() {
        // Call the listener since we handle click
        startAnimation(!checked);
        return true;
    }

    @Override
    public void setChecked(boolean newState) {

        // Repeated calls with the same state do nothing. The notifying flag lets a listener call
        // setChecked again; the state changes, but listeners are not called a second time.
        if (checked != newState) {
            checked = newState;
            thumbX = checked ? onPosition : offPosition;
            backgroundBitmap = checked ? onBitmap : offBitmap;
            invalidate();

            if (!notifying) {  // Guard against nested notifications
                notifying = true;
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(this, checked);
                }
                if (widgetCheckedListener != null) {
                    widgetCheckedListener.onCheckedChanged(this, checked);
                }
                notifying = false;
            }
        }
    }

    @Override
    public void setEnabled(boolean value) {
        alpha = value ? fullAlpha : (fullAlpha / 3);
        super.setEnabled(value);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener whichListener) {
        // Stored here instead of passed to the superclass, so only this class's setChecked
        // notifies it.
        this.checkedListener = whichListener;
    }

    /**
     * Package-private second listener, always called after the public one.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener whichListener) {
        this.widgetCheckedListener = whichListener;
    }

    @Override
    public void toggle() {
        // Flips the state at once, without animation.
        setChecked(!checked);
    }

    private class ClickRunnable implements Runnable {

        @Override
        public void run() {
            performClick();
        }
    }

}

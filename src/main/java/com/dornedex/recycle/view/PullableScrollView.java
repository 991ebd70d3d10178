/*
 * A ScrollView that tells callers, through the Pullable checks, whether it sits at its top or
 * bottom, and passes each scroll change to one optional listener. For touch interception it
 * remembers the down point and takes over a move only when the drag from there is steep enough to
 * count as vertical.
 */
package com.dornedex.recycle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

// 可以实现下拉刷新的ScrollView
public class PullableScrollView extends ScrollView implements Pullable
{
	//滑动监听器接口
	public interface ScrollViewListener {
		void onScrollChanged(PullableScrollView scrollView, int x,
								   int y, int oldx, int oldy);
	}
	private  ScrollViewListener listener=null;
	/**
	 * Down point, used as the origin for every later move's angle.
	 */
	private double downX=0f;
	private double downY=0f;
	public PullableScrollView(Context context){
		super(context);
	}
	public PullableScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public PullableScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	/**
	 * Angle from horizontal, kept within 0–90 by the absolute values: deltaX=10, deltaY=20 gives
	 * about 63.4. No movement gives NaN, which fails every range check.
	 */
	private double calculateAngle(double deltaX,double deltaY){
		return Math.toDegrees(Math.atan(Math.abs(deltaY)/Math.abs(deltaX)));
	}
	private boolean isVertical(double angle){
		return (angle>=55 && angle < 125) || (angle>=235 && angle < 305);
	}
	@Override
	public boolean canPullDown()
	{
		if (getScrollY() == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean canPullUp()
	{
		// At the bottom once the offset reaches child height minus viewport height; needs a child
		// at index 0.
		if (getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight()))
			return true;
		else
			return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always called so ScrollView keeps tracking the gesture; its answer is used only for
		// actions not listed below.
		boolean superIntercepts = super.onInterceptTouchEvent(ev);
		boolean result = false;
		double xPoint = ev.getX();
		double yPoint = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = xPoint;
				downY = yPoint;
				result = false;
				Log.d("PullableScrollView","dispatchTouchEvent: ACTION_DOWN "+result);
				break;
			case MotionEvent.ACTION_UP:
				result=false;
				Log.d("PullableScrollView","dispatchTouchEvent: ACTION_UP "+result);
				break;
			case MotionEvent.ACTION_MOVE:
				double deltaX = xPoint - downX;
				double deltaY = yPoint - downY;
				double angle = calculateAngle(deltaX, deltaY);
				result = isVertical(angle);
				Log.d("PullableScrollView","onInterceptTouchEvent: ACTION_MOVE "+result+"\n" +
						"deltaX="+deltaX+"\n" +
						"deltaY="+deltaY+"\n" +
						""+angle);
				break;
			default:
				result = superIntercepts;
				break;
		}
		return result;
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener!=null){
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
	public void setScrollViewListener(ScrollViewListener listener) {
		this.listener = listener;
	}
}

/*
 * ScrollView that forwards each scroll position change, with the old position, to one optional
 * listener.
 */
package com.lorlebex.recovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GradationScrollView extends ScrollView {

    //滚动接口
    public interface ScrollViewListener{
        void onScrolled(GradationScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    //滚动接口变量
    private ScrollViewListener scrollViewListener = null;

    public GradationScrollView(Context context) {
        super(context);
    }

    public GradationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null){
            // Called after the ScrollView has updated its own scroll state, so the listener sees
            // the new position.
            scrollViewListener.onScrolled(this,x,y,oldx,oldy);// 这有一个回调函数
        }
    }

    /**
     * Replaces any earlier listener; null stops callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener){
        this.scrollViewListener = scrollViewListener;
    }
}

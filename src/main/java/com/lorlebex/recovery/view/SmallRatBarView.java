/*
 * A smaller variant of the RatBarView star row with the same selection, tap and listener logic,
 * but each star is a fixed 15 by 15 pixel ImageView rather than a resource-sized one. Stars are
 * kept in childList with their zero-based position as tag, taps go through setImagesSelect, and
 * the rating is held in currentBar as a zero-based index with -1 meaning none. Its IStartChange is
 * package-private, so only code in this package can name it to register a listener.
 */
package com.lorlebex.recovery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlebex.recovery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: SmallRatBarView.java
 * @Package com.lorlebex.recovery.view
 * @Description: 此控件为小五角星控件. 使用方法参考{@link RatBarView}
 */

public class SmallRatBarView extends LinearLayout {
    /**
     * Fixed star size in pixels, used directly for LayoutParams; starWidth and starHeight start
     * from these constants.
     */
    private static final int WIDTH = 15;// definewidth
    private static final int HEIGHT = 15;// defineheight
    private int numStars = 5;
    /**
     * Zero-based index of the top selected star; -1 means none, which getCurrentBar reports as 0.
     */
    private int currentBar = -1;
    private Context mContext;
    private List<ImageView> childList;
    //是否可点击改变评分.
    private boolean isClick = true;

    private IStartChange onChangeLintener;

    private int starWidth = WIDTH;

    private int starHeight = HEIGHT;

    public SmallRatBarView(Context context) {
        super(context);
        iniLayout(context);
    }

    public SmallRatBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniLayout(context);
    }

    @SuppressLint("NewApi")
    public SmallRatBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initialize some custom attributes...
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RatBarView, 0, 0);
        // Uses the same styleable as RatBarView. This must happen before
        // iniLayout, which loops over numStars.
        numStars = a.getDimensionPixelSize(R.styleable.RatBarView_starCount, 5);// second argument is the default value
        // Defaults to 3 when the attribute is absent, so getCurrentBar starts at 4 although every
        // star is drawn with R.drawable.star.
        currentBar = a.getDimensionPixelSize(R.styleable.RatBarView_starCurrent, 3);
        starWidth = a.getDimensionPixelSize(R.styleable.RatBarView_starWidth, WIDTH);
        starHeight = a.getDimensionPixelSize(R.styleable.RatBarView_starHeight, HEIGHT);
        iniLayout(context);
        a.recycle();
    }

    /**
     * @param listener the onChangeLintener to set
     */
    public void setOnChangeStartLinstener(IStartChange listener) {
        onChangeLintener = listener;
    }

    /**
     * @param isClick the isClick to set
     */
    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    /**
     * setnumStar number
     */
    public void setNumStars(int num) {
        // Replaces all stars and resets the rating to -1, so the new stars start unselected; a num
        // of 0 or below leaves the row empty.
        this.numStars = num;
        // clear child view
        childList.clear();
        currentBar = -1;
        this.removeAllViews();
        for (int i = 0; i < num; i++) {
            AddStartImageView(i, "1");
        }
    }

    public int getNumStars() {
        return numStars;
    }

    /**
     * set current star NUumber
     */
    public void setCurrentBar(int currentBar) {
        // Stores the index only; no star image changes until setImagesSelect is called.
        this.currentBar = currentBar;
    }

    public int getCurrentIndex() {
        return currentBar;
    }

    public int getCurrentBar() {
        return currentBar + 1;
    }

    public void setSelectIndex(int index) {
        // Accepts a rating from 1 to numStars and converts it to the zero-based index; other
        // values are ignored.
        if (index > 0 && index <= numStars)
            setImagesSelect((index - 1), false);
    }

    /**
     * ini interface layout
     *
     * @param context
     */
    public void iniLayout(Context context) {
        mContext = context;
        childList = new ArrayList<ImageView>();

        this.setOrientation(HORIZONTAL);
        for (int i = 0; i < numStars; i++) {
            AddStartImageView(i, "0");
        }
    }

    /**
     * Adds the star image at position i with the fixed small size.
     */
    private void AddStartImageView(int i, String flag) {
        ImageView startImageView = new ImageView(mContext);
        // Uses the fixed constants, so every star has the same raw pixel size whatever the screen
        // density.
        startImageView.setLayoutParams(new LayoutParams(WIDTH, HEIGHT));
        startImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        startImageView.setImageResource(R.drawable.star);
        // The tag carries the position back to the click handler, which parses it with
        // Integer.parseInt.
        startImageView.setTag(i);
        startImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClick) {
                    String tag = v.getTag().toString();
                    // Skipped entirely when isClick is false, so setIsClick(false) makes the row
                    // display-only while setSelectIndex still changes it.
                    setImagesSelect(Integer.parseInt(tag), v.isSelected());
                }
            }
        });
        childList.add(startImageView);
        this.addView(startImageView);
    }

    /**
     * set images selectorflag values
     */
    public void setImagesSelect(int index, boolean isselect) {

        Log.i("kecai", index + "---" + isselect);
        // A different index fills stars 0..index and clears the rest. For example, with 5 stars
        // and currentBar -1, tapping index 2 gives stars 0-2 star_2, sets currentBar to 2, and the
        // listener receives 3.
        if (index > currentBar || index < currentBar) {
            for (int j = 0; j < childList.size(); j++) {
                if (j <= index) {
                    childList.get(j).setSelected(true);
                    childList.get(j).setImageResource(R.drawable.star_2);
                } else {
                    childList.get(j).setSelected(false);
                    childList.get(j).setImageResource(R.drawable.star);
                }
                this.currentBar = index;
            }
        } else {
            // Same star as the current one: only its selected flag and its drawable flip.
            childList.get(index).setSelected(isselect ? false : true);
            childList.get(index).setImageResource(isselect ? R.drawable.star : R.drawable.star_2);
            // An equal index toggles just that star. If it was selected, the rating drops to index
            // - 1 (index 0 gives -1, reported as 0); otherwise it stays at index.
            if (isselect) {
                this.currentBar = index - 1;
            } else {
                this.currentBar = index;
            }
        }
        // Called even when nothing changed, and the value passed is always currentBar + 1.
        if (onChangeLintener != null) {
            onChangeLintener.getCurrentChangge(currentBar + 1);
        }
    }

    /**
     * Notified with the new rating after a change.
     */
    interface IStartChange {
        /**
         * @param bar the current rating
         */
        void getCurrentChangge(int bar);
    }

    public int getStarWidth() {
        return starWidth;
    }

    public void setStarWidth(int starWidths) {
        starWidth = starWidths;
    }

    public int getStarHeight() {
        return starHeight;
    }

    public void setStarHeight(int starHeights) {
        starHeight = starHeights;
    }

}

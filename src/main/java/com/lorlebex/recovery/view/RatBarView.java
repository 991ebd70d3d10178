/*
 * Shows and edits a rating as a horizontal row of tappable star images. Each star is an ImageView
 * added by AddStartImageView, kept in childList in position order and tagged with its zero-based
 * position. A tap hands that position and the star's selected state to setImagesSelect, which
 * redraws the stars, updates currentBar and reports currentBar + 1 to the IStartChange listener.
 * Star size is read from dimen resources each time a star is added and written into the static
 * WIDTH and HEIGHT, which all instances share.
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

public class RatBarView extends LinearLayout {
    /**
     * Static and reassigned by AddStartImageView from R.dimen.big_start_w, so after any instance
     * adds a star this holds that resource value, not 40, for every later instance too.
     */
    private static int WIDTH = 40;// definewidth
    /**
     * Reassigned from R.dimen.big_start_h in the same way as WIDTH.
     */
    private static int HEIGHT = 28;// defineheight
    private int numStars = 5;
    /**
     * Zero-based index of the highest selected star; -1 means no rating, and getCurrentBar reports
     * it plus one.
     */
    private int currentBar = -1;
    private Context mContext;
    /**
     * Stars in left-to-right order; a star's index in this list equals the tag stored on it.
     */
    private List<ImageView> childList;
    //是否可点击改变评分.
    private boolean isClick = true;

    private IStartChange onChangeLintener;

    /**
     * Initialized from the static WIDTH when the instance is created, so it takes whatever value
     * an earlier AddStartImageView left there.
     */
    private int starWidth = WIDTH;

    private int starHeight = HEIGHT;

    public RatBarView(Context context) {
        super(context);
        iniLayout(context);
    }

    public RatBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniLayout(context);
    }

    @SuppressLint("NewApi")
    public RatBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initialize some custom attributes...
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RatBarView, 0, 0);
        // Attributes are read with the second argument as the default. They must be read before
        // iniLayout, which builds numStars stars.
        numStars = a.getDimensionPixelSize(R.styleable.RatBarView_starCount, 5);// second argument is the default value
        // Without a starCurrent attribute this defaults to 3, so getCurrentBar reports 4 while
        // every star is still drawn with R.drawable.star until setImagesSelect runs.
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
        // Rebuilds the row from scratch: the old stars and the rating are dropped, so
        // getCurrentBar returns 0 afterwards; a num of zero or less leaves an empty row.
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
        // Only stores the index; no star image is redrawn, so the picture follows only after a
        // later setImagesSelect call.
        this.currentBar = currentBar;
    }

    public int getCurrentIndex() {
        return currentBar;
    }

    public int getCurrentBar() {
        // Converts the zero-based index to a star count, e.g. currentBar 2 gives 3 and -1 gives 0.
        return currentBar + 1;
    }

    public void setSelectIndex(int index) {
        // Takes a one-based rating from 1 to numStars and ignores anything else. Because isselect
        // is false, an index equal to currentBar keeps that star selected and leaves currentBar
        // unchanged.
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
        // A fresh list replaces any earlier one; AddStartImageView appends to it and
        // setImagesSelect walks it.
        childList = new ArrayList<ImageView>();

        this.setOrientation(HORIZONTAL);
        for (int i = 0; i < numStars; i++) {
            AddStartImageView(i, "0");
        }
    }

    /**
     * Adds the star image at position i; the size comes from the dimen resources.
     */
    private void AddStartImageView(int i, String flag) {
        ImageView startImageView = new ImageView(mContext);
        // The size is looked up from resources on every call and also stored in the shared static
        // fields; LayoutParams takes these values as pixels.
        WIDTH = getResources().getDimensionPixelSize(R.dimen.big_start_w);
        HEIGHT = getResources().getDimensionPixelSize(R.dimen.big_start_h);
        startImageView.setLayoutParams(new LayoutParams(WIDTH, HEIGHT));
        startImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        startImageView.setImageResource(R.drawable.star);
        // The position tag is how the click handler below learns which star was tapped.
        startImageView.setTag(i);
        startImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClick) {
                    String tag = v.getTag().toString();
                    // Passing the star's current selected state lets a second tap on the top
                    // selected star deselect it.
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
        // Any index other than currentBar redraws the whole row: stars 0..index get star_2, the
        // rest get star. Example with 5 stars and currentBar 1: tapping index 3 selects stars 0-3,
        // sets currentBar to 3, and the listener gets 4. With an empty childList the loop never
        // runs and currentBar stays as it was.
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
            // Tapping the current star only flips its selected state and its drawable.
            childList.get(index).setSelected(isselect ? false : true);
            childList.get(index).setImageResource(isselect ? R.drawable.star : R.drawable.star_2);
            // Repeated taps on the top star step the rating down while lower stars stay selected:
            // with currentBar 3, tapping star 3 gives currentBar 2 (reported 3), then tapping star
            // 2 gives 1. From index 0 this reaches -1, a rating of 0.
            if (isselect) {
                this.currentBar = index - 1;
            } else {
                this.currentBar = index;
            }
        }
        // Called after every selection, even when the rating did not change, with the one-based
        // count.
        if (onChangeLintener != null) {
            onChangeLintener.getCurrentChangge(currentBar + 1);
        }
    }

    /**
     * Notified with the new rating after a change.
     */
    public interface IStartChange {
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

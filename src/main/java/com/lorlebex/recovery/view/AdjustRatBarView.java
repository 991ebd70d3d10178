/*
 * Shows a horizontal row of tappable star ImageViews and tracks how many of them are selected.
 * Every constructor calls iniLayout, which builds numStars stars, and setNumStars rebuilds them.
 * Taps and setSelectIndex both go through setImagesSelect. That method updates each star's
 * selected state and currentBar, the zero-based index of the last selected star, where -1 means
 * none. It then reports the count, currentBar + 1, to the IStartChange listener. Setting isClick
 * to false turns off taps, but setSelectIndex still works.
 */
package com.lorlebex.recovery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlebex.recovery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 可点击的星星条
 *
 */
public class AdjustRatBarView extends LinearLayout {
    private Context mContext;
    private List<ImageView> childList;
    private int numStars = 5;
    private int currentBar = -1;
    private static int WIDTH = 80;
    private static int HEIGHT = 40;
    private IStartChange onChangeLintener;
    private boolean isClick=true;
    private int starWidth=WIDTH;
    private int starHeight=HEIGHT;

    public AdjustRatBarView(Context context) {
        super(context);
        iniLayout(context);
    }

    public AdjustRatBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniLayout(context);
    }

    @SuppressLint("NewApi")
	public AdjustRatBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniLayout(context);
    }
	
	public void setOnChangeStartLinstener(IStartChange listener){
		this.onChangeLintener = listener;
	}
	public void setIsClick(boolean isClick){
		this.isClick = isClick;
	}
    public void setNumStars(int num) {
    	numStars = num;
    	// Stars are rebuilt unselected and currentBar restarts at -1, so getCurrentBar then returns
    	// 0.
    	childList.clear();
    	currentBar = -1;
    	removeAllViews();
        for(int i = 0; i < num; i++){
        	AddStartImageView(i);
        }
    }

    public int getNumStars() {
        return numStars;
    }

    public void setCurrentBar(int currentBar) {
        // Only the stored index changes: the stars' selected states are left as they are and the
        // listener is not called.
        this.currentBar = currentBar;
    }
    //当前索引
    public int getCurrentIndex(){
    	
		return currentBar;
    }
    //当前选中的个数
    public int getCurrentBar(){
    	return currentBar + 1;
    }
    public void setSelectIndex(int index){
    	// index is a 1-based count, so 3 selects stars 0 to 2; 0 and values above numStars are
    	// ignored, so this method cannot clear the bar.
    	if(index > 0 && index <=numStars)
    	{
    		setImagesSelect(index-1,false);
    	}
    }
    
    
    public void iniLayout(Context context){
    	mContext = context;
    	childList = new ArrayList<ImageView>();
    	setOrientation(LinearLayout.HORIZONTAL);
    	for(int i = 0; i < numStars; i++){
    		AddStartImageView(i);
    	}
    }
    
    private void AddStartImageView(int i){
    	ImageView imageView = new ImageView(mContext);
    	// These static sizes are re-read from the dimension resources for each star added, so
    	// every star in every instance of this class gets the last size read.
    	WIDTH =  getResources().getDimensionPixelSize(R.dimen.big_big_start_w);
    	HEIGHT = getResources().getDimensionPixelSize(R.dimen.big_big_start_h);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WIDTH,HEIGHT);
    	imageView.setLayoutParams(params);
    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	imageView.setImageResource(R.drawable.rat_bar_bg);
    	imageView.setTag(i);
    	imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isClick){
				// The tag holds the star's position as set above, so parsing it gives the index
				// passed on, together with whether that star was already selected.
				String tag = v.getTag().toString();
				setImagesSelect(Integer.parseInt(tag),v.isSelected());
				}
			}
		});
    	childList.add(imageView);
    	addView(imageView);
    }
    //停留在当前选中个数 直接改变索引即可
    private void setImagesSelect(int index,boolean isselect) {
    	// Example: with currentBar 2, tapping star 4 selects stars 0 to 4 and sets currentBar to
    	// 4. Tapping star 2 instead takes the else branch, which deselects only star 2 and sets
    	// currentBar to 1, so the listener gets 2. With currentBar -1, tapping star 0 takes this
    	// first branch and selects it.
    	if(index > currentBar || index < currentBar)
    	{
    		for(int i = 0; i<childList.size(); i++){
    			if(i <= index){
    				childList.get(i).setSelected(true);
    			
    			}else{
    				childList.get(i).setSelected(false);
    			}
    		   currentBar = index;
    		}
    	}else {
    		childList.get(index).setSelected(!isselect);
    		if(isselect){
    			currentBar = index -1;
    		}else {
    			currentBar = index;
    		}
    	}
		if(onChangeLintener!=null)
		{
			onChangeLintener.getCurrentChangge(currentBar + 1);
		}
	}
    
 public int getStarWidth() {
        	
		return starWidth;
	}


	public void setStarWidth(int starWidths) {
		this.starWidth = starWidths;
	}


	public int getStarHeight() {
		return starHeight;
	}


	public void setStarHeight(int starHeights) {
		this.starHeight = starHeights;
	}


 	public interface IStartChange{
	   void getCurrentChangge(int currentIndex);
 }
 	
}

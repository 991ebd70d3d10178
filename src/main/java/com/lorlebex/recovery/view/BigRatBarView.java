/*
 * Lays out a horizontal row of stars, five by default, sized from the big_start_w and big_start_h
 * dimensions, and records how many are selected. iniLayout, called by each constructor, creates
 * the stars, and setNumStars clears and recreates them. Star taps, when isClick is true, and
 * setSelectIndex both call setImagesSelect. That method sets each star's selected state and moves
 * currentBar, the zero-based last selected star, with -1 for none. It then passes currentBar + 1
 * to any IStartChange listener.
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

public class BigRatBarView extends LinearLayout {
    private Context mContext;
    private List<ImageView> childList;
    private int numStars = 5;
    private int currentBar = -1;
    private static int WIDTH = 80;
    private static int HEIGHT = 40;
    private   IStartChange onChangeLintener;
    private boolean isClick=true;
    private int starWidth=WIDTH;
    private int starHeight=HEIGHT;

    public BigRatBarView(Context context) {
        super(context);
        iniLayout(context);
    }

    public BigRatBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniLayout(context);
    }

    @SuppressLint("NewApi")
	public BigRatBarView(Context context, AttributeSet attrs, int defStyle) {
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
    	// New stars start unselected and currentBar returns to -1, so getCurrentBar reads 0.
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
        // Sets the index only: star selection is untouched and no listener call is made.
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
    	// Takes a count from 1 to numStars and selects that many stars, for example 2 selects
    	// stars 0 and 1; 0 or larger values do nothing.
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
    	// Both static fields are overwritten on each star added, so all instances of this class
    	// share the last sizes read.
    	WIDTH =  getResources().getDimensionPixelSize(R.dimen.big_start_w);
    	HEIGHT = getResources().getDimensionPixelSize(R.dimen.big_start_h);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WIDTH,HEIGHT);
    	imageView.setLayoutParams(params);
    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	imageView.setImageResource(R.drawable.rat_bar_bg);
    	imageView.setTag(i);
    	imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isClick){
				// The tag is the star's position from setTag, and isSelected tells setImagesSelect
				// whether the tapped star was already on.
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
    	// Tapping a star other than currentBar selects it and all before it, for example
    	// currentBar 1 then tapping star 3 gives stars 0 to 3 and currentBar 3. Tapping star
    	// currentBar itself toggles just that star: if it was selected it turns off and currentBar
    	// drops by one, otherwise it turns on.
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

/*
 * Inflates comm_head_view_main into this header bar, then fills its title and image from the
 * headText and headImg attributes. The context-only constructor inflates nothing, so its fields
 * stay null.
 */
package com.lorlebex.recovery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;

public class CommHeadViewMain extends LinearLayout {

	private TextView mTv;
	private ImageView imag;
	
	public CommHeadViewMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater from = LayoutInflater.from(context);
		View v = from.inflate(R.layout.comm_head_view_main, this, true);
		
		mTv = (TextView) v.findViewById(R.id.head_view_title);
		imag = (ImageView) v.findViewById(R.id.imgbtn_san);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommHeadViewMain);
		CharSequence text = typedArray.getText(R.styleable.CommHeadViewMain_headText);
		if(text!=null){
			mTv.setText(text);
		}
		// The drawable is applied even when headImg is absent; it is then null and the layout's
		// image is cleared.
		Drawable drawable = typedArray.getDrawable(R.styleable.CommHeadViewMain_headImg);
		if(imag!=null){

			imag.setImageDrawable(drawable);
		}
	}
	
	public CommHeadViewMain(Context context) {
		super(context);
		
	}
	
	
	
}

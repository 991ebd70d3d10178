/*
 * Inflates the head_re layout into this header bar and, when the headText attribute is set, uses
 * it as the header text. Only the XML constructor inflates the layout; the context-only
 * constructor leaves the view empty and mTv null.
 */
package com.lorlebex.recovery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;

public class CommHeadView extends LinearLayout {
	
	private TextView mTv;
	
	public CommHeadView(Context context) {
		super(context);
		
	}
	public CommHeadView(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater from = LayoutInflater.from(context);
		View v = from.inflate(R.layout.head_re,this,true);
		
		mTv = (TextView) v.findViewById(R.id.zhuc);
		
			TypedArray  typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommHeadView);
			// When the headText attribute is absent, the layout's text is kept.
			CharSequence text = typedArray.getText(R.styleable.CommHeadView_headText);
			
		if(text!=null){
			mTv.setText(text);
		}
		typedArray.recycle();
	}
}

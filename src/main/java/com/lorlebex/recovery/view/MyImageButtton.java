/*
 * Builds a compound button from a background layout, an icon and a label, inflated from
 * my_imagebtn_view and filled from the iconText, iconBg and iconSrc attributes. The change methods
 * then swap the icon and label to show recording, playback and download states. Only the XML
 * constructor inflates the layout and sets the fields, so those methods need a view built from
 * XML.
 */
package com.lorlebex.recovery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;

/**
 * 自定义的图片按钮组件
 *
 */
@SuppressLint("NewApi") 
public class MyImageButtton extends LinearLayout {
	RelativeLayout rl = null;
	ImageView myImgview;
	TextView mytv;
	

	public MyImageButtton(Context context) {
		super(context);
	}

	public MyImageButtton(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater from = LayoutInflater.from(context);
		View v = from.inflate(R.layout.my_imagebtn_view, this, true);
		rl = (RelativeLayout) v.findViewById(R.id.myview_rl);
		myImgview = (ImageView) v.findViewById(R.id.myimageview);
		mytv = (TextView) v.findViewById(R.id.my_tv);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyImageButtton);
		CharSequence text = typedArray
				.getText(R.styleable.MyImageButtton_iconText);
		Drawable btndraable = typedArray
				.getDrawable(R.styleable.MyImageButtton_iconBg);
		Drawable imgdraable =typedArray.getDrawable(R.styleable.MyImageButtton_iconSrc);

		if (text != null) {
			mytv.setText(text);
		}

		if (btndraable != null) {

			// The background is set by resource id, so iconBg should name a drawable resource; the
			// drawable read above only decides whether to apply it.
			rl.setBackgroundResource(typedArray.getResourceId(
					R.styleable.MyImageButtton_iconBg, 0));
		}
		
		if(imgdraable !=null){
			myImgview.setImageDrawable(imgdraable);
		}

	}
	
	
   /**
    * changeLongBtnSrc, changePlayLongBtnSrc and changeDownLoadLongBtnSrc share the recoding_img
    * icon and differ only in their label.
    */
   public void changeLongBtnSrc()
   {
	   myImgview.setImageResource(R.drawable.recoding_img);
	   mytv.setText(getResources().getString(R.string.ss_recodeing));
	   
   }
   
   
   public void changeNoLongBtnSrc()
   {
	   myImgview.setImageResource(R.drawable.ss_recod_img);
	   mytv.setText(getResources().getString(R.string.ss_recode_again));
	   
   }
   
   
   public void changePlayLongBtnSrc()
   {
	   myImgview.setImageResource(R.drawable.recoding_img);
	   mytv.setText(getResources().getString(R.string.sold_bo_fang_img));
   }
   
   
   public void changeDownLoadLongBtnSrc()
   {
	   myImgview.setImageResource(R.drawable.recoding_img);
	   mytv.setText(getResources().getString(R.string.sold_bo_fang_download_img));
   }
   
   
   public void changeNoPlayBtnSrc()
   {
	   myImgview.setImageResource(R.drawable.bo_fang_bg);
	   mytv.setText(getResources().getString(R.string.sold_bo_fang));
   }
   
   
}

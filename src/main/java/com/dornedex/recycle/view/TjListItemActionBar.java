/*
 * Horizontal bar of three small grey labels (an ad marker, a source and a time) built in code by
 * the constructor. setNewsInfo fills the two texts and shows the ad marker only for ads.
 */
package com.dornedex.recycle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新闻列表条目底部：来源、时间，广告时显示“广告”
 */
public class TjListItemActionBar extends LinearLayout {

	private TextView adView;
	private TextView sourceView;
	private TextView timeView;

	public TjListItemActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		adView = createText(context);
		adView.setText("广告");
		sourceView = createText(context);
		timeView = createText(context);
		// The add order fixes the on-screen order from left to right: marker, source, time.
		addView(adView);
		addView(sourceView);
		addView(timeView);
	}

	private TextView createText(Context context) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTextColor(0xFF999999);
		// 8dp is converted to pixels for the current density and used as right padding, so
		// neighbouring labels keep a gap; at density 2.0 it is 16 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		textView.setPadding(0, 0, padding, 0);
		return textView;
	}

	public void setNewsInfo(String source, String time, boolean isAd) {
		// GONE rather than INVISIBLE, so a non-ad row leaves no gap and the source starts at the
		// left edge.
		adView.setVisibility(isAd ? View.VISIBLE : View.GONE);
		sourceView.setText(source);
		timeView.setText(time);
	}
}

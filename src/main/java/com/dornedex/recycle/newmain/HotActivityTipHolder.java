/*
 * A fixed header row for the hot activities section; it only supplies its layout and adds no views
 * or behavior.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.view.ViewGroup;

import com.lorlebex.recovery.R;

/**
 * 热门活动标题
 */
public class HotActivityTipHolder extends MViewHolder {

	public HotActivityTipHolder(Context context, ViewGroup root) {
		super(context, root);
	}

	@Override
	public int getLayoutId() {
		return R.layout.m_hot_activity_tip;
	}
}

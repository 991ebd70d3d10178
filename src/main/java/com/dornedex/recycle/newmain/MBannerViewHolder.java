/*
 * A list-row holder that inflates the banner row layout and exposes its UltraViewPager, which
 * NewMainTabAdapter fills with banner pages.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorlebex.recovery.R;
import com.tmall.ultraviewpager.UltraViewPager;

public class MBannerViewHolder  extends MViewHolder {
	public UltraViewPager ultraViewPager;

	public MBannerViewHolder(Context context, ViewGroup root) {
		super(context, root);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Assigned during the MViewHolder constructor, before any subclass field initializer would
		// run.
		ultraViewPager = (UltraViewPager) view.findViewById(R.id.ultra_viewpager);
	}

	@Override
	public int getLayoutId() {
		return R.layout.rv_item_banner;
	}

}

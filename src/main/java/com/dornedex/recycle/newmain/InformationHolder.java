/*
 * A home row of four image tiles, each opening the URL of the banner at the matching position in
 * the list handed to the constructor. initView binds the four images, and the constructor
 * registers this holder as their click listener. onClick maps the clicked view's id to an index
 * from 0 to 3.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.activity.BaseWebActivity;
import com.dornedex.recycle.bean.BannerBean;

import java.util.List;

/**
 * 图片资讯，最多显示四张
 */
public class InformationHolder extends MViewHolder implements View.OnClickListener {

	public ImageView imageView1;
	public ImageView imageView2;
	public ImageView imageView3;
	public ImageView imageView4;

	private List<BannerBean> informations;

	public InformationHolder(Context context, ViewGroup root, List<BannerBean> informations) {
		super(context, root);
		this.informations = informations;
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		imageView1 = (ImageView) view.findViewById(R.id.information_iv1);
		imageView2 = (ImageView) view.findViewById(R.id.information_iv2);
		imageView3 = (ImageView) view.findViewById(R.id.information_iv3);
		imageView4 = (ImageView) view.findViewById(R.id.information_iv4);
	}

	@Override
	public int getLayoutId() {
		return R.layout.m_information_item;
	}

	@Override
	public void onClick(View v) {
		int index;
		switch (v.getId()) {
		case R.id.information_iv2:
			index = 1;
			break;
		case R.id.information_iv3:
			index = 2;
			break;
		case R.id.information_iv4:
			index = 3;
			break;
		default:
			index = 0;
			break;
		}
		// The list must hold at least index+1 entries; tapping the fourth image, for example,
		// reads informations.get(3). Any unmatched id, including the first image's, falls through
		// to index 0.
		BaseWebActivity.start(context, informations.get(index).getUrl());
	}
}

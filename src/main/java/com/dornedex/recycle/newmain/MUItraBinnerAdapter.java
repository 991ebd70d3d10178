/*
 * A banner PagerAdapter in which each page is a LinearLayout inflated per position, with its image
 * loaded from the entry's article image path. The page's view id is set to its position, and the
 * adapter itself is the click listener. onClick uses that id to open the entry's URL in
 * BaseWebActivity and record an analytics event. The page view itself is the key object, so
 * isViewFromObject compares identity.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.activity.BaseWebActivity;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.bean.BannerBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MUItraBinnerAdapter extends PagerAdapter implements View.OnClickListener {
	private Context context;
	private List<BannerBean> bannerEntities;
	private LayoutInflater mInflater;

	public MUItraBinnerAdapter(Context context, List<BannerBean> entities) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.bannerEntities = entities;
	}

	@Override
	public int getCount() {
		// Same as size(): 0 for an empty list, the size otherwise.
		return bannerEntities.size() > 0 ? bannerEntities.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with the container for layout params but not attached; addView below attaches
		// it and destroyItem removes it.
		LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.layout_banner_child, container, false);
		ImageView imageView = (ImageView) linearLayout.findViewById(R.id.iv_banner);
		ImageLoaderUtil.display(imageView, bannerEntities.get(position).getArticleImgPath());
		// The id carries the position to onClick; the page at position 2 gets id 2, and a click
		// reads bannerEntities.get(2).
		linearLayout.setId(position);
		linearLayout.setOnClickListener(this);
		container.addView(linearLayout);
		return linearLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The list index comes from the clicked view's id, so the list must still hold that entry
		// when the click arrives.
		String url = bannerEntities.get(id).getUrl();
		BaseWebActivity.start(context, url);
		// Umeng event "main_banner" with the banner title as its value.
		MobclickAgent.onEvent(context, "main_banner", bannerEntities.get(id).getTitle());

	}
}

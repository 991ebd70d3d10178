/*
 * Pages a prebuilt list of GridViews, one per page. instantiateItem adds the GridView at that
 * position to the container and returns the view itself as the page key. Because of that,
 * isViewFromObject can compare by identity.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * 回收类型分页，每页是一个 GridView
 */
public class RecycleTypePagerAdapter extends PagerAdapter {
	private List<GridView> gridViews;

	public RecycleTypePagerAdapter(Context context, List<GridView> gridViews) {
		this.gridViews = gridViews;
	}

	@Override
	public int getCount() {
		return gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = gridViews.get(position);
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The removed GridView stays in the list, so it is added again if that page comes back.
		container.removeView((View) object);
	}
}

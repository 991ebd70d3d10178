/*
 * Lists province, city or district beans as single text rows. It uses the platform's
 * simple_list_item_1 layout, whose root is a TextView, so the recycled view itself is cast and
 * reused without a holder.
 */
package com.dornedex.recycle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornedex.recycle.bean.DistrictNameBean;

import java.util.List;

/**
 * 省、市、区县列表，每行显示地区名
 */
public class RegionAdapter extends BaseAdapter {

	private Context mContext;
	private List<DistrictNameBean> mRegions;

	public RegionAdapter(Context context, List<DistrictNameBean> regions) {
		mContext = context;
		mRegions = regions;
	}

	@Override
	public int getCount() {
		return mRegions.size();
	}

	@Override
	public Object getItem(int position) {
		return mRegions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the bean's id rather than the position, so the id in an item-click callback
		// identifies the region directly.
		return mRegions.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever hands out TextViews as row views.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		textView.setText(mRegions.get(position).getZonename());
		return textView;
	}
}

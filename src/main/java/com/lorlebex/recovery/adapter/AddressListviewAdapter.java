/*
 * List adapter that shows the address of each PoiInfo as a padded dark-grey text row, reusing
 * recycled rows by changing only their text. A null list counts as empty.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 地图中心附近的地址列表
 */
public class AddressListviewAdapter extends BaseAdapter {
	private Context context;
	private List<PoiInfo> list;

	public AddressListviewAdapter(Context context, List<PoiInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are always the plain TextViews built below, so a recycled view can be cast
		// directly.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// 12dp in pixels, e.g. 24 px at density 2.0.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(Color.DKGRAY);
		}
		// Set on every call, fresh or recycled, so a reused row never keeps an old address.
		textView.setText(list.get(position).address);
		return textView;
	}
}

/*
 * Shows one page of a shared recycle-type list in a grid. Each grid position maps to index page *
 * pageSize + position in the full list. getCount, getItem and getItemId all use that offset, so
 * one adapter per page can share the same list.
 */
package com.dornedex.recycle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.RecycleTypeBean;
import com.dornedex.recycle.image.ImageLoaderUtil;

import java.util.List;

/**
 * 回收类型的一页，page 从 0 开始，每页 pageSize 个
 */
public class RecycleTypeGridAdapter extends BaseAdapter {

	private List<RecycleTypeBean> mTypes;
	private int page;
	private int pageSize;
	private LayoutInflater mInflater;

	public RecycleTypeGridAdapter(Context context, List<RecycleTypeBean> types, int page, int pageSize) {
		mTypes = types;
		this.page = page;
		this.pageSize = pageSize;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With 10 types and pageSize 8, page 0 gives min(8, 10) = 8 and page 1 gives min(8, 10 -
		// 8) = 2.
		return Math.min(pageSize, mTypes.size() - page * pageSize);
	}

	@Override
	public Object getItem(int position) {
		// With pageSize 8, position 1 on page 1 reads index 9 of the full list.
		return mTypes.get(page * pageSize + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the index in the full list, so ids stay unique across pages.
		return page * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_recycle_type, parent, false);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.recycle_type_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.recycle_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Goes through getItem so the page offset is applied in one place.
		RecycleTypeBean type = (RecycleTypeBean) getItem(position);
		holder.nameView.setText(type.getName());
		ImageLoaderUtil.display(holder.iconView, type.getIocPath());
		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}
}

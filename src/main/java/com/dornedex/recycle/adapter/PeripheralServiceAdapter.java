/*
 * Adapts a list of peripheral service beans to rows built by PeripheralListHolder, the holder the
 * home screen also uses. getView makes a holder only for a new row and stores it as the view's
 * tag. On reuse it rebinds all five text fields and the image, so nothing from an earlier row is
 * left behind.
 */
package com.dornedex.recycle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornedex.recycle.bean.PeripheralServiceBean;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.newmain.PeripheralListHolder;

import java.util.List;

/**
 * 周边服务列表，每行与首页周边服务一样显示
 */
public class PeripheralServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<PeripheralServiceBean> mServices;

	public PeripheralServiceAdapter(Context context, List<PeripheralServiceBean> services) {
		mContext = context;
		// The list is kept by reference, so after changing it the caller must call
		// notifyDataSetChanged.
		mServices = services;
	}

	@Override
	public int getCount() {
		return mServices.size();
	}

	@Override
	public Object getItem(int position) {
		return mServices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeripheralListHolder holder;
		if (convertView == null) {
			holder = new PeripheralListHolder(mContext, parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		} else {
			holder = (PeripheralListHolder) convertView.getTag();
		}
		PeripheralServiceBean bean = mServices.get(position);
		holder.titleView.setText(bean.getTitle());
		holder.contentView.setText(bean.getContent());
		holder.feeView.setText(bean.getFee());
		holder.serviceTypeView.setText(bean.getServiceType());
		holder.distanceView.setText(bean.getDistance());
		// The image loads asynchronously with the shared options, which cache it in memory and on
		// disk.
		ImageLoaderUtil.display(holder.imageView, bean.getImgPath());
		return convertView;
	}
}

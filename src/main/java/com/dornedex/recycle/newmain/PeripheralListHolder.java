/*
 * A home list row for one nearby service that binds title, content, fee, service type and distance
 * text views plus an image from its layout. It holds no data and sets no listeners. The fields are
 * public so the caller can write the service values into them after construction.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlebex.recovery.R;

/**
 * 周边服务
 */
public class PeripheralListHolder extends MViewHolder {

	public TextView titleView;
	public TextView contentView;
	public TextView feeView;
	public TextView serviceTypeView;
	public TextView distanceView;
	public ImageView imageView;

	public PeripheralListHolder(Context context, ViewGroup root) {
		super(context, root);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		titleView = (TextView) view.findViewById(R.id.peripheral_title_tv);
		contentView = (TextView) view.findViewById(R.id.peripheral_content_tv);
		feeView = (TextView) view.findViewById(R.id.peripheral_fee_tv);
		serviceTypeView = (TextView) view.findViewById(R.id.peripheral_service_type_tv);
		distanceView = (TextView) view.findViewById(R.id.peripheral_distance_tv);
		imageView = (ImageView) view.findViewById(R.id.peripheral_iv);
	}

	@Override
	public int getLayoutId() {
		return R.layout.m_peripheral_list_item;
	}
}

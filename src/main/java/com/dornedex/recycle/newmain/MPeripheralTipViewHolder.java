/*
 * A list-row holder for the peripheral-service header; its "more" container is shown or hidden by
 * NewMainTabAdapter.initPeripheralTip.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorlebex.recovery.R;

public class MPeripheralTipViewHolder extends  MViewHolder{

	LinearLayout moreService_ll;

	public MPeripheralTipViewHolder(Context context, ViewGroup root) {
		super(context, root);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		moreService_ll = (LinearLayout) view
				.findViewById(R.id.more_peripheral_servie_ll);

	}

	@Override
	public int getLayoutId() {
		return R.layout.m_peripherial_tip;
	}
}

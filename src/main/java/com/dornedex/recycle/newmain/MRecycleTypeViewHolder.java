/*
 * A list-row holder for the resource-type row; NewMainTabAdapter.initRecycleType puts a paging
 * adapter of GridView pages, an indicator and the fragment's page listener on its UltraViewPager.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorlebex.recovery.R;
import com.tmall.ultraviewpager.UltraViewPager;

/**
 * 资源类别图标列表
 *
 */
public class MRecycleTypeViewHolder extends MViewHolder implements AdapterView.OnItemClickListener {
	public UltraViewPager ultraViewPager;

	public MRecycleTypeViewHolder(Context context, ViewGroup root) {
		super(context, root);
	}

	@Override
	public int getLayoutId() {
		return R.layout.m_recycle_type_item;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Looked up inside the MViewHolder constructor through initView.
		ultraViewPager = (UltraViewPager) view.findViewById(R.id.ultra_viewpager);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}

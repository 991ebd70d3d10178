/*
 * A home list row that hosts a nested ListView of hot activities and opens the tapped activity's
 * page with its URL and title. The constructor sizes the list to fit every item because it sits
 * inside another list. The position passed to onItemClick indexes the same list that was given to
 * the constructor.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.activity.BaseWebActivity;
import com.dornedex.recycle.bean.HotActivityBean;

import java.util.List;

/**
 * 热门活动列表
 */
public class HotActivitiesHolder extends MViewHolder implements AdapterView.OnItemClickListener {

	public ListView listView;

	private List<HotActivityBean> hotActivities;

	public HotActivitiesHolder(Context context, ViewGroup root, List<HotActivityBean> hotActivities) {
		super(context, root);
		this.hotActivities = hotActivities;
		// 列表嵌在首页列表的一行里，高度按条数撑开
		int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.hot_article_item_height);
		// Example: 3 items, a 100px item height and a 2px divider give 3 × 102 = 306px. listView
		// must already be assigned by initView when the super constructor returns.
		listView.getLayoutParams().height = hotActivities.size() * (itemHeight + listView.getDividerHeight());
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		listView = (ListView) view.findViewById(R.id.hot_activity_lv);
	}

	@Override
	public int getLayoutId() {
		return R.layout.m_hot_activity_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HotActivityBean bean = hotActivities.get(position);
		BaseWebActivity.start(context, bean.getUrl(), bean.getTitle());
	}
}

/*
 * Adapter for a collector's received reviews. Each row is inflated from person_detail_list once,
 * its views cached in a ViewHolder tag, then filled from the PersonDetailBean at that position
 * with time, content and a read-only star rating.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.PersonDetailBean;
import com.lorlebex.recovery.view.RatBarView;

import java.util.List;

/**
 * 回收员收到的评价列表：评价时间、内容和星级
 */
public class PersonDetailListAdapter extends BaseAdapter {
	private Context context;
	private List<PersonDetailBean> personList;

	public PersonDetailListAdapter(Context context, List<PersonDetailBean> personList) {
		this.context = context;
		this.personList = personList;
	}

	@Override
	public int getCount() {
		// personList is read on every call and must not be null.
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.person_detail_list, null);
			holder = new ViewHolder();
			holder.timeTv = (TextView) view.findViewById(R.id.ad_info_time);
			holder.contentTv = (TextView) view.findViewById(R.id.ad_info_content);
			holder.ratBarView = (RatBarView) view.findViewById(R.id.ad_info__room_ratingbar);
			// Display only: the rating bar is made non-clickable once, when the row is created.
			holder.ratBarView.setIsClick(false);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		PersonDetailBean bean = personList.get(position);
		holder.timeTv.setText(bean.getAppraisalTime());
		holder.contentTv.setText(bean.getContent());
		String value = bean.getValue();
		// The value string is the star count: empty or null gives 0, and "4" is passed as 4. A
		// non-numeric value throws NumberFormatException.
		holder.ratBarView.setSelectIndex(TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value));
		return view;
	}

	/**
	 * Keeps the row's three views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView timeTv;
		TextView contentTv;
		RatBarView ratBarView;
	}
}

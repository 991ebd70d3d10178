/*
 * Adapter that always reports exactly one disabled row, a centred grey "暂无数据" text, for use in
 * place of an empty list.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表没有数据时显示的一行“暂无数据”
 */
public class NothingListViewAdapter extends BaseAdapter {
	private Context context;

	public NothingListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No data object stands behind the placeholder row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled so the row can't be clicked or selected.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// 40dp of vertical padding, e.g. 120 px at density 3.0, gives the message some height.
			int padding = (int) (40 * context.getResources().getDisplayMetrics().density);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			textView.setPadding(0, padding, 0, padding);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.GRAY);
			// The text is set only on creation because it never changes, so recycled rows are
			// returned as they are.
			textView.setText("暂无数据");
		}
		return textView;
	}
}

/*
 * Binds RecoverHisotory items into recov_his_list rows showing the material type name, business
 * time and address. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.bean.RecoverHisotory;

import java.util.List;

public class RecoverHisotryListAdapter extends BaseAdapter {
	private List<RecoverHisotory> recoverHisotoryList;
	private Context context;

	public RecoverHisotryListAdapter(List<RecoverHisotory> recoverHisotoryList, Context context) {
		this.recoverHisotoryList = recoverHisotoryList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Row count follows the list's size; the list is held by reference, so changes to it show
		// after the adapter is notified.
		return recoverHisotoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return recoverHisotoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up the three text views only for a new row; recycled rows reuse the
		// holder stored in their tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.recov_his_list, null);
			holder = new ViewHolder();
			holder.recover_titletv = (TextView) view.findViewById(R.id.recov_his_cat_tv);
			holder.recover_timetv = (TextView) view.findViewById(R.id.reccv_his_list_fl_right_tv);
			holder.recover_addrtv = (TextView) view.findViewById(R.id.recov_his_addr_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		recoverHisotoryList.get(position).getMatTypeId();
		holder.recover_titletv.setText(recoverHisotoryList.get(position).getMatTypeName());
		holder.recover_timetv.setText(recoverHisotoryList.get(position).getBusinessTime());
		holder.recover_addrtv.setText(recoverHisotoryList.get(position).getAddress());

		return view;
	}

	class ViewHolder {
		TextView recover_titletv;
		TextView recover_timetv;
		TextView recover_addrtv;
	}
}

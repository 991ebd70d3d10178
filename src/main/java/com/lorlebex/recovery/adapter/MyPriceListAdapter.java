/*
 * Binds MyPrice items into myprice_list_update rows showing the gift code, creation time, valid
 * time and description. A usage label is chosen from the item's state, and a ViewHolder kept in
 * the row's tag is reused when the list recycles a row.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.bean.MyPrice;

import java.util.List;

public class MyPriceListAdapter extends BaseAdapter {
	private List<MyPrice> priceList;
	private Context context;

	public MyPriceListAdapter(List<MyPrice> priceList, Context context) {
		this.priceList = priceList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return priceList.size();
	}

	@Override
	public Object getItem(int position) {
		return priceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.myprice_list_update, null);
			holder = new ViewHolder();
			holder.codeTv = (TextView) view.findViewById(R.id.my_price_no);
			holder.useTv = (TextView) view.findViewById(R.id.my_price_is_not_user);
			holder.timeTv = (TextView) view.findViewById(R.id.my_price_is_time);
			holder.ctimeTv = (TextView) view.findViewById(R.id.my_price_time_c);
			holder.decriTv = (TextView) view.findViewById(R.id.my_price_decri);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.codeTv.setText(priceList.get(position).getGiftCode());
		holder.ctimeTv.setText(priceList.get(position).getCreateTime());
		holder.timeTv.setText(priceList.get(position).getValidTime());
		holder.decriTv.setText(priceList.get(position).getDescription());
		
		String state = priceList.get(position).getState();
		// Only states "1" and "2" change the label. State "1" also applies the btn_sold_color
		// colour list, and state "2" sets text only.
		if("1".equals(state)){
			holder.useTv.setText(R.string.my_price_is_notuser_or);
			// The colour list is applied only when the resource lookup returns non-null.
			ColorStateList csl = context.getResources().getColorStateList(R.color.btn_sold_color);
			if(csl!=null){
				holder.useTv.setTextColor(csl);
			}
			
		}else if("2".equals(state)){
			holder.useTv.setText(R.string.my_price_is_user_or);
		}

		return view;
	}

	class ViewHolder {
		TextView codeTv;
		TextView useTv;
		TextView timeTv;
		TextView ctimeTv;
		TextView decriTv;

	}

}

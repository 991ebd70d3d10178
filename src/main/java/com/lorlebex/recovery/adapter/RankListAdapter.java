/*
 * Binds Rank items into paihang_list rows showing the nickname, sumDone, sumGrab and a rank number
 * equal to position + 1. The first three rows get white text on their own medal backgrounds, and
 * the rest use main_color behind title_black_color text. Rank comes purely from list order; the
 * adapter does no sorting.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.bean.Rank;

import java.util.List;

public class RankListAdapter extends BaseAdapter{
	private List<Rank> rankList;
	private Context context;

	public RankListAdapter(List<Rank> rankList,Context context) {
		this.rankList = rankList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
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
			view = inflater.inflate(R.layout.paihang_list, null);
			holder = new ViewHolder();
			holder.name_tv = (TextView)view.findViewById(R.id.paihang_list_name);
			holder.order_tv = (TextView)view.findViewById(R.id.paihang_list_order_num);
			holder.time_tv = (TextView)view.findViewById(R.id.paihang_list_online_time);
			holder.rank_tv = (TextView)view.findViewById(R.id.paihang_list_paihang);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name_tv.setText(rankList.get(position).getNickName());
		holder.order_tv.setText(rankList.get(position).getSumDone());
		holder.time_tv.setText(rankList.get(position).getSumGrab());
		// The rank shown is position + 1, so position 0 shows "1" on rank_first and position 3
		// shows "4" in the default style.
		if(position==0){
			holder.rank_tv.setText(String.valueOf((position+1)));
			holder.rank_tv.setTextColor(Color.WHITE);
			holder.rank_tv.setBackgroundResource(R.drawable.rank_first);
		}else if(position==1){
			holder.rank_tv.setText(String.valueOf((position+1)));
			holder.rank_tv.setTextColor(Color.WHITE);
			holder.rank_tv.setBackgroundResource(R.drawable.rank_seconde);
		}else if(position==2){
			holder.rank_tv.setText(String.valueOf((position+1)));
			holder.rank_tv.setTextColor(Color.WHITE);
			holder.rank_tv.setBackgroundResource(R.drawable.rank_th);
		}else{
			// Every branch sets both the text colour and the background, so a recycled row that
			// once showed a top-three badge is fully restyled.
			holder.rank_tv.setText(String.valueOf((position+1)));
			holder.rank_tv.setBackgroundColor(context.getResources().getColor(R.color.main_color));
			holder.rank_tv.setTextColor(context.getResources().getColor(R.color.title_black_color));
		}
		
		
		return view;
	}

	class ViewHolder {
		TextView rank_tv;
		TextView name_tv;
		TextView time_tv;
		TextView order_tv;
	}


}

/*
 * Feeds a ListView with a supplier's sale records, binding each Sell to a reused row. The record's
 * state code chooses the status text and its colour, the adjustment button and the right-hand
 * option panel. getView inflates a row once and caches its views in a ViewHolder tag.
 * setBtnViewVisible and setBtnViewInVisible switch between showing the status text and showing the
 * adjustment button. Clicks on the adjustment button go to OnClickImageView and clicks on the
 * cancel text go to OnClickTextView, each with the row position.
 */
package com.lorlebex.recovery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.bean.Sell;

import java.util.List;

/**
 * desc:  供应商的销售记录列表
 */
public class SellListAdapter extends BaseAdapter {
	private List<Sell> sellList;
	private Context context;
	/**
	 * Width in pixels given to the option panel when it shows for states "1" and "2"; the panel
	 * always fills the row height.
	 */
	private int mRightWidth = 0;

	public SellListAdapter(List<Sell> sellList, Context context, int mRightWidth) {
		this.sellList = sellList;
		this.context = context;
		this.mRightWidth = mRightWidth;
	}

	@Override
	public int getCount() {
		return sellList.size();
	}

	@Override
	public Object getItem(int position) {
		return sellList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Built on every bind, although only states "1" and "2" apply it.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sold_his_list, null);
			viewHolder = new ViewHolder();
			viewHolder.soid_titletv = (TextView) convertView.findViewById(R.id.sold_his_cat_tv_new);
			viewHolder.sold_timetv = (TextView) convertView.findViewById(R.id.sold_time_tv);
			viewHolder.sold_texttv = (TextView) convertView.findViewById(R.id.sold_list_fl_right_tv);
			viewHolder.adjustBtn = (Button) convertView.findViewById(R.id.sold_ajustment);
			viewHolder.sold_cancer=(TextView) convertView.findViewById(R.id.delete_customer_tv);
			viewHolder.optLy = (LinearLayout) convertView.findViewById(R.id.opt_ly_sell);
			// Parsed from the state of the row being inflated, so a non-numeric state throws
			// NumberFormatException here.
			convertView.setId(Integer.parseInt(sellList.get(position).getState()));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// trim is called on the type name, so getMatTypeName must not return null.
		viewHolder.soid_titletv.setText(sellList.get(position).getMatTypeName().trim());
		viewHolder.sold_timetv.setText(sellList.get(position).getBusinessTime());
		String state = sellList.get(position).getState();//1:待完成；   2:进行中； 3:待评价；  4:完成 6:已取消

		// "1" and "2" show the status text with the option panel right-aligned at mRightWidth. "3"
		// shows the adjustment button instead of the text. "4" and "6" show coloured status text
		// with the panel hidden. Any other code touches none of these views.
		if ("1".equals(state)) {
			viewHolder.sold_texttv.setText(R.string.soldhository_wei);
			viewHolder.sold_texttv.setTextColor(context.getResources().getColor(R.color.distanc_in_list_color));
			viewHolder.adjustBtn.setVisibility(View.GONE);
			setBtnViewInVisible(viewHolder);
			viewHolder.optLy.setGravity(Gravity.RIGHT);
			viewHolder.optLy.setLayoutParams(lp2);
			viewHolder.optLy.setVisibility(View.VISIBLE);
		} else if ("2".equals(state)) {
			viewHolder.sold_texttv.setText(R.string.soldhository_ing);
			// Read as a ColorStateList so the text colour can follow the view's pressed or enabled
			// state; it is applied only when non-null.
			ColorStateList csl = context.getResources().getColorStateList(R.color.get_order_ing);
			if (csl != null) {
				viewHolder.sold_texttv.setTextColor(csl);
			}
			setBtnViewInVisible(viewHolder);
			viewHolder.adjustBtn.setVisibility(View.GONE);
			viewHolder.optLy.setVisibility(View.VISIBLE);
			viewHolder.optLy.setGravity(Gravity.RIGHT);
			viewHolder.optLy.setLayoutParams(lp2);
		} else if ("3".equals(state)) {
			// No text or colour is set for state "3", because sold_texttv is hidden here and only
			// the adjustment button shows.
			setBtnViewVisible(viewHolder);
			viewHolder.optLy.setVisibility(View.GONE);
		} else if ("4".equals(state)) {
			viewHolder.sold_texttv.setText(R.string.sold_really_finish);
			ColorStateList csl = context.getResources().getColorStateList(R.color.btn_sold_color);
			if (csl != null) {
				viewHolder.sold_texttv.setTextColor(csl);
			}
			setBtnViewInVisible(viewHolder);
			viewHolder.optLy.setVisibility(View.GONE);
		}else if("6".equals(state)){
			viewHolder.sold_texttv.setText(R.string.sold_really_cancer_str);
			viewHolder.sold_texttv.setTextColor(Color.GRAY);
			setBtnViewInVisible(viewHolder);
			viewHolder.optLy.setVisibility(View.GONE);
		}
		viewHolder.adjustBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onClickImageView != null) {
					onClickImageView.onClick(v, position);
				}
			}
		});
		// 取消交易
		viewHolder.sold_cancer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(onClickTextView != null){
					onClickTextView.onClick(v, position);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView soid_titletv, sold_timetv;
		LinearLayout optLy;
		TextView sold_texttv,sold_cancer;
		public Button sureBtn, adjustBtn;
	}

	/**
	 * The two helpers always leave exactly one of the status text and the adjustment button
	 * visible.
	 */
	private void setBtnViewVisible(ViewHolder viewHolder) {
		viewHolder.sold_texttv.setVisibility(View.GONE);
		viewHolder.adjustBtn.setVisibility(View.VISIBLE);
	}

	private void setBtnViewInVisible(ViewHolder viewHolder) {
		viewHolder.sold_texttv.setVisibility(View.VISIBLE);
		viewHolder.adjustBtn.setVisibility(View.GONE);
	}

	/**
	 * Null until setOnClickImageView is called; an adjustment click with no listener does nothing.
	 */
	private OnClickImageView onClickImageView;

	public void setOnClickImageView(OnClickImageView onClickImageView) {
		this.onClickImageView = onClickImageView;
	}

	// business listener
	public interface OnClickImageView {
		void onClick(View view, int position);
	}

	/**
	 * Receives clicks on sold_cancer, the cancel-trade text, apart from the adjustment listener,
	 * so the two actions reach different handlers.
	 */
	private OnClickTextView onClickTextView;

	public OnClickTextView getOnClickTextView() {
		return onClickTextView;
	}

	public void setOnClickTextView(OnClickTextView onClickTextView) {
		this.onClickTextView = onClickTextView;
	}

	// business listener
	public interface OnClickTextView {
		void onClick(View view, int position);
	}
}

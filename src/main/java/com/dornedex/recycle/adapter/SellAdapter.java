/*
 * Binds sell orders into rows that show a state label and the actions for that state. Pending and
 * in-progress rows show the option panel holding the cancel text. In-progress rows also show the
 * confirm button, and state 3 replaces the label with the appraise button. Each bind first resets
 * visibility to a default and then adjusts it for the state, so a recycled row keeps no earlier
 * row's buttons. Taps go, with the row position, to three optional listeners.
 */
package com.dornedex.recycle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.Sell;

import java.util.List;

/**
 * 卖交易历史列表：待接单、进行中的可左滑取消，进行中的可确认收货，待评价的可评价
 */
public class SellAdapter extends BaseAdapter {
	private List<Sell> sells;
	private Context context;
	/**
	 * Width in pixels given to the option panel of every newly inflated row; supplied by the
	 * caller.
	 */
	private int rightWidth;
	private OnConfirmListener onConfirmListener;
	private OnAppraiseListener onAppraiseListener;
	private OnCancelListener onCancelListener;

	public SellAdapter(List<Sell> sells, Context context, int rightWidth) {
		this.sells = sells;
		this.context = context;
		this.rightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return sells.size();
	}

	@Override
	public Object getItem(int position) {
		return sells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sold_his_list, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.sold_his_cat_tv_new);
			holder.timeText = (TextView) convertView.findViewById(R.id.sold_time_tv);
			holder.stateText = (TextView) convertView.findViewById(R.id.sold_list_fl_right_tv);
			holder.appraiseButton = (Button) convertView.findViewById(R.id.sold_ajustment);
			holder.confirmButton = (Button) convertView.findViewById(R.id.sold_sure_btn);
			holder.cancelText = (TextView) convertView.findViewById(R.id.delete_customer_tv);
			holder.optLayout = (LinearLayout) convertView.findViewById(R.id.opt_ly_sell);
			// Set only when a row is inflated, since recycled rows keep their layout params.
			holder.optLayout.setLayoutParams(new LinearLayout.LayoutParams(rightWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Sell sell = sells.get(position);
		// The type name is trimmed before display, so it must not be null.
		holder.titleText.setText(sell.getMatTypeName().trim());
		holder.timeText.setText(sell.getBusinessTime());
		// 1:待接单 2:进行中 3:待评价 4:完成 6:已取消
		String state = sell.getState();
		// Defaults: label shown, both buttons and the option panel hidden. The branches below turn
		// on what each state needs, and state 3 hides the label.
		holder.stateText.setVisibility(View.VISIBLE);
		holder.appraiseButton.setVisibility(View.GONE);
		holder.confirmButton.setVisibility(View.GONE);
		holder.optLayout.setVisibility(View.GONE);
		if ("1".equals(state)) {
			holder.stateText.setText(R.string.soldhository_wei);
			holder.stateText.setTextColor(context.getResources().getColor(R.color.distanc_in_list_color));
			holder.optLayout.setVisibility(View.VISIBLE);
		} else if ("2".equals(state)) {
			holder.stateText.setText(R.string.soldhository_ing);
			holder.stateText.setTextColor(context.getResources().getColor(R.color.get_order_ing));
			holder.confirmButton.setVisibility(View.VISIBLE);
			holder.optLayout.setVisibility(View.VISIBLE);
		} else if ("3".equals(state)) {
			holder.stateText.setVisibility(View.GONE);
			holder.appraiseButton.setVisibility(View.VISIBLE);
		} else if ("4".equals(state)) {
			holder.stateText.setText(R.string.sold_really_finish);
			holder.stateText.setTextColor(context.getResources().getColor(R.color.btn_sold_color));
		} else if ("6".equals(state)) {
			holder.stateText.setText(R.string.sold_really_cancer_str);
			holder.stateText.setTextColor(Color.GRAY);
		}
		// All three listeners are rebound on each call to tie recycled views to the current
		// position; the cancel text is bound even when its panel is hidden.
		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirmListener != null) {
					onConfirmListener.onConfirm(v, position);
				}
			}
		});
		holder.appraiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAppraiseListener != null) {
					onAppraiseListener.onAppraise(v, position);
				}
			}
		});
		holder.cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelListener != null) {
					onCancelListener.onCancel(v, position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView titleText, timeText, stateText, cancelText;
		Button appraiseButton, confirmButton;
		LinearLayout optLayout;
	}

	/**
	 * Listeners are read at tap time, so these setters can be called before or after the list is
	 * shown.
	 */
	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	public void setOnAppraiseListener(OnAppraiseListener onAppraiseListener) {
		this.onAppraiseListener = onAppraiseListener;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	/** 确认收货 */
	public interface OnConfirmListener {
		/**
		 * position indexes the sells list passed to the constructor.
		 */
		void onConfirm(View view, int position);
	}

	/** 评价 */
	public interface OnAppraiseListener {
		void onAppraise(View view, int position);
	}

	/** 取消订单 */
	public interface OnCancelListener {
		void onCancel(View view, int position);
	}
}

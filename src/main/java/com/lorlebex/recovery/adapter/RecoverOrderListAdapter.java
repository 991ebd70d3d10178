/*
 * Feeds a ListView with order rows, binding each OrderBean from the shared list to a reused row
 * layout. The list type given at construction decides which button group and which "new" marker
 * show. getView inflates a row once, caches its child views in a ViewHolder stored as the view's
 * tag, then sets text and visibility again on every call. All four buttons in a row report to the
 * single OnClickImageView set through setOnClickImageView, passing the clicked view and the row
 * position, so the receiver tells the buttons apart by the view.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.bean.OrderBean;
import com.lorlebex.recovery.ui.main.RecoverOrderFragment;

import java.util.List;

/**
 * desc: 供应商订单列表
 */
public class RecoverOrderListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged;
	 * getCount and getView read it directly.
	 */
	private List<OrderBean> list;
	private Context context;
	/**
	 * Compared in getView against RecoverOrderFragment.FLAG_YY_ORDER and FLAG_YQ_ORDER; any other
	 * value changes neither button group's visibility nor the marker's.
	 */
	private int type;//类型，区分抢单列表的种类

	public RecoverOrderListAdapter(List<OrderBean> list, Context context, int type) {
		super();
		this.list = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list and not the
		// order it shows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Row views are inflated and looked up only when the ListView has no view to reuse; the
		// holder kept in the tag spares the findViewById calls on later binds.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.rec_yq_order_list, null);
			viewHolder = new ViewHolder();
			viewHolder.listImgcat = (ImageView) convertView.findViewById(R.id.rec__yqoryy_lei_img);
			viewHolder.newImg = (ImageView) convertView.findViewById(R.id.rec_fl_tv_new);
			viewHolder.cat_tv = (TextView) convertView.findViewById(R.id.rec_yqoryy_cat_tv);
			viewHolder.distanc_tv = (TextView) convertView.findViewById(R.id.rec_yqoryy_dist_tv);
			viewHolder.addr_tv = (TextView) convertView.findViewById(R.id.rec_yqoryy_addr_tv);
			viewHolder.inorOderLL = (LinearLayout) convertView.findViewById(R.id.order_list_rl_ll);
			viewHolder.orderLL = (LinearLayout) convertView.findViewById(R.id.order_list_rl_ll_02);
			viewHolder.phoneBtn=(Button) convertView.findViewById(R.id.order_phone_btn);
			viewHolder.sureBtn=(Button) convertView.findViewById(R.id.order_sure_btn);
			viewHolder.getOrderBtn=(Button) convertView.findViewById(R.id.order_get_order_btn);
			viewHolder.inorOrderBtn=(Button) convertView.findViewById(R.id.order_no_ok);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.cat_tv.setText(list.get(position).getMatTypeName());
		viewHolder.distanc_tv.setText(list.get(position).getDistance());
		viewHolder.addr_tv.setText(list.get(position).getBusinessTime());
		String orderType =list.get(position).getOrderType();//订单种类
		// getOrderType must not return null, since equals is called on it; values other than "1"
		// and "2" leave the category image's visibility unchanged.
		if(orderType.equals("1")){
			viewHolder.listImgcat.setVisibility(View.VISIBLE);
		}else if(orderType.equals("2")){
			viewHolder.listImgcat.setVisibility(View.GONE);
		}
		// isRead is tested with "1".equals, so a null value cannot throw and falls into the last
		// branch.
		String isRead =list.get(position).getIsRead();//是否已读 1: 未读; 2:已读;
		// FLAG_YY_ORDER rows show orderLL and hide inorOderLL. The marker becomes INVISIBLE,
		// keeping its space, only when isRead is "2"; for example "1", null or "3" all show it.
		if(type==RecoverOrderFragment.FLAG_YY_ORDER){
			viewHolder.orderLL.setVisibility(View.VISIBLE);
			viewHolder.inorOderLL.setVisibility(View.GONE);
			viewHolder.newImg.setVisibility(View.VISIBLE);
			if("1".equals(isRead)){
				viewHolder.newImg.setVisibility(View.VISIBLE);
			}else if("2".equals(isRead)){
				viewHolder.newImg.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.newImg.setVisibility(View.VISIBLE);
			}
		}else if(type==RecoverOrderFragment.FLAG_YQ_ORDER){
			viewHolder.orderLL.setVisibility(View.GONE);
			viewHolder.inorOderLL.setVisibility(View.VISIBLE);
			viewHolder.newImg.setVisibility(View.INVISIBLE);
		}
		// position is captured per bind, so each time getView reuses a row, its buttons are given
		// listeners for the new position.
		viewHolder.phoneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onClickImageView != null) {
					onClickImageView.onClick(v, position);
				}
			}
		});
		viewHolder.sureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onClickImageView != null) {
					onClickImageView.onClick(v, position);
				}
			}
		});
		viewHolder.getOrderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onClickImageView != null) {
					onClickImageView.onClick(v, position);
				}
			}
		});
		viewHolder.inorOrderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onClickImageView != null) {
					onClickImageView.onClick(v, position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView listImg;
		ImageView listImgcat,newImg;//订单类型图片，最右侧新标识图片
		TextView cat_tv,distanc_tv,addr_tv;//物品种类，距离，详情
		LinearLayout inorOderLL, orderLL;//订单列表，其他。
		Button phoneBtn, sureBtn, getOrderBtn, inorOrderBtn;//手机，确认，接单，放弃
	}

	/**
	 * Null until setOnClickImageView is called; the null checks in the click handlers drop any
	 * click made before then.
	 */
	private OnClickImageView onClickImageView;

	public void setOnClickImageView(OnClickImageView onClickImageView) {
		this.onClickImageView = onClickImageView;
	}

	// business listener
	public interface OnClickImageView {
		void onClick(View view, int position);
	}

}

/*
 * Binds a list of Message items into message_list_view rows showing a type icon, title, time and
 * content, each in gray. Each row also has a delete button in a right-hand panel whose pixel width
 * comes from the constructor. Button clicks go to the listener set through setmListener together
 * with the row position; with no listener set, a click does nothing. Item ids are list positions.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.bean.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private List<Message> messageList;
	private Context context;
	/**
	 * Pixel width given to the opt_ly panel's layout params when a row is inflated.
	 */
	private int mRightWidth = 0;

	public MessageListAdapter(List<Message> messageList, Context context,
			int rightWidth) {
		this.messageList = messageList;
		this.context = context;
		mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when there is no recycled view; its ViewHolder is kept in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_list_view, null);
			viewHolder = new ViewHolder();
			viewHolder.headImageView = (ImageView) convertView
					.findViewById(R.id.message_img_view);
			viewHolder.title_tv = (TextView) convertView
					.findViewById(R.id.message_text_view);
			viewHolder.time_tv = (TextView) convertView
					.findViewById(R.id.message_time_view);
			viewHolder.content_tv = (TextView) convertView
					.findViewById(R.id.message_content_view);
			viewHolder.optLy = (LinearLayout) convertView.findViewById(R.id.opt_ly);
			viewHolder.delete = (ImageButton) convertView.findViewById(R.id.delete_customer);
			
			// Width and right gravity are applied only at inflation, because a recycled row keeps
			// the layout params it already has.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.optLy.setGravity(Gravity.RIGHT);
	        viewHolder.optLy.setLayoutParams(lp2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// set on every bind so a recycled row reports its current position
		View.OnClickListener btnListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemButtomClick(v, position);
				}
			}
		};
		viewHolder.delete.setOnClickListener(btnListener);

		viewHolder.title_tv.setText(messageList.get(position).getTitle());
        String type = messageList.get(position).getType();
        
        // Types "1", "2" and "3" pick sys_message, youhui_view and order_message. Any other value,
        // including null, gets point_view, because equals is called on the literal.
        if("1".equals(type)){
        	viewHolder.headImageView.setImageResource(R.drawable.sys_message);
        }else if("2".equals(type)){
        	viewHolder.headImageView.setImageResource(R.drawable.youhui_view);
        }else if("3".equals(type)){
        	viewHolder.headImageView.setImageResource(R.drawable.order_message);
        }else{
        	viewHolder.headImageView.setImageResource(R.drawable.point_view);
        }
		viewHolder.time_tv.setText(messageList.get(position).getCreateTime());
		viewHolder.content_tv.setText(messageList.get(position).getContent());
		viewHolder.title_tv.setTextColor(Color.GRAY);
		viewHolder.time_tv.setTextColor(Color.GRAY);
		viewHolder.content_tv.setTextColor(Color.GRAY);

		return convertView;

	}

	class ViewHolder {
		ImageView headImageView;
		TextView title_tv;
		TextView time_tv;
		TextView content_tv;
		LinearLayout optLy;
		ImageButton delete;
	}
	/**
	 * Null until setmListener is called; onClick checks for null before forwarding.
	 */
	private OnItemButtonClickListener mListener = null;
	public void setmListener(OnItemButtonClickListener mListener) {
		this.mListener = mListener;
	}
	/**
	 * 监听器接口
	 */
	public interface OnItemButtonClickListener{
		public void onItemButtomClick(View v,int position);
	}

}

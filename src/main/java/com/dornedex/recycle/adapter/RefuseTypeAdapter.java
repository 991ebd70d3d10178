/*
 * Lists refuse types with an icon, a name, the points per unit and a current count. Taps on minus
 * and plus are forwarded to a listener with the row position. The adapter never changes a count
 * itself. The count shown comes from the bean's getHight, so a change appears only once the bean
 * is updated and the list is refreshed.
 */
package com.dornedex.recycle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.RefuseTypeBean;
import com.dornedex.recycle.image.ImageLoaderUtil;

import java.util.List;

/**
 * 可投放的垃圾类型列表，每行可加减数量
 */
public class RefuseTypeAdapter extends BaseAdapter {
	private List<RefuseTypeBean> refuseTypes;
	private Context context;
	/**
	 * Optional and read at tap time, so it can be set after rows are built; taps are ignored while
	 * it is null.
	 */
	private OnCountChangeListener onCountChangeListener;

	public RefuseTypeAdapter(List<RefuseTypeBean> refuseTypes, Context context) {
		this.refuseTypes = refuseTypes;
		this.context = context;
	}

	public void setOnCountChangeListener(OnCountChangeListener onCountChangeListener) {
		this.onCountChangeListener = onCountChangeListener;
	}

	@Override
	public int getCount() {
		return refuseTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return refuseTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_refuse_type, parent, false);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.refuse_type_iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.refuse_type_name_tv);
			holder.integralText = (TextView) convertView.findViewById(R.id.refuse_type_integral_tv);
			holder.countText = (TextView) convertView.findViewById(R.id.refuse_type_count_tv);
			holder.decreaseButton = (Button) convertView.findViewById(R.id.refuse_type_decrease_btn);
			holder.increaseButton = (Button) convertView.findViewById(R.id.refuse_type_increase_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RefuseTypeBean refuseType = refuseTypes.get(position);
		ImageLoaderUtil.display(holder.iconImage, refuseType.getIocPath());
		holder.nameText.setText(refuseType.getName());
		// An integral of 5 with unit "kg" is shown as "5积分/kg".
		holder.integralText.setText(refuseType.getIntegral() + "积分/" + refuseType.getUnit());
		// The count label is filled from getHight as the bean provides it.
		holder.countText.setText(String.valueOf(refuseType.getHight()));
		// Both listeners are replaced on every bind, so a recycled row reports its current
		// position and not the one it was first built for.
		holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCountChangeListener != null) {
					onCountChangeListener.onDecrease(position);
				}
			}
		});
		holder.increaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCountChangeListener != null) {
					onCountChangeListener.onIncrease(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * 数量加减的回调，position 为列表中的位置
	 */
	public interface OnCountChangeListener {
		/**
		 * position is the row's index in refuseTypes.
		 */
		void onIncrease(int position);

		void onDecrease(int position);
	}

	private static class ViewHolder {
		TextView nameText;
		TextView integralText;
		TextView countText;
		Button decreaseButton;
		Button increaseButton;
		ImageView iconImage;
	}
}

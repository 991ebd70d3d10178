/*
 * Binds RecoverManBean items into rec_mans_list rows. Each row shows a round head image loaded by
 * GetLocalImageApi from the item's image path, plus the nickname, distance, phone and a star
 * rating taken from the evaluate value. A null list yields zero rows. getLocacalBitmap is a
 * separate helper that decodes a bitmap from a file path.
 */
package com.lorlebex.recovery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.GetLocalImageApi;
import com.lorlebex.recovery.bean.RecoverManBean;
import android.util.Log;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.RatBarView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class RecoverManMainListAdapter extends BaseAdapter {

	private List<RecoverManBean> list;
	private Context context;

	public RecoverManMainListAdapter(List<RecoverManBean> list, Context context) {
		this.list = list;
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested and getView never indexes it.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.rec_mans_list, null);
			holder = new ViewHolder();
			holder.headImg = (CircleImageView) view.findViewById(R.id.mans_list_profile_image);
			holder.startView = (RatBarView) view.findViewById(R.id.mans_room_ratingbar);
			holder.name_tv = (TextView) view.findViewById(R.id.mans_name_tv);
			holder.distanc_tv = (TextView) view.findViewById(R.id.mans_distance_tv);
			holder.phone_tv = (TextView) view.findViewById(R.id.mans_phone_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String path = list.get(position).getImgPath();
		holder.headImg.setTag(path);
		GetLocalImageApi.getHeadImageView(holder.headImg, path);
		holder.name_tv.setText(list.get(position).getNickName());
		holder.distanc_tv.setText(list.get(position).getDistance());
		holder.phone_tv.setText(list.get(position).getPhone());
		// evaluate must be an integer string: "4" selects index 4, while null, "" or "4.5" makes
		// Integer.parseInt throw NumberFormatException.
		holder.startView.setSelectIndex(Integer.parseInt(list.get(position).getEvaluate()));
		holder.startView.setIsClick(false);

		return view;
	}

	/**
	 * Opens the file at the given path and decodes it into a bitmap. A missing file is logged and
	 * returns null, and BitmapFactory.decodeStream also returns null for data it cannot decode.
	 */
	public Bitmap getLocacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			Log.e("lorlebex", e.getMessage());
			return null;
		}
	}

	/**
	 * Static, so holders carry no reference to the adapter.
	 */
	static class ViewHolder {
		CircleImageView headImg;
		RatBarView startView;
		TextView name_tv;
		TextView distanc_tv;
		TextView phone_tv;

	}

}

/*
 * A ListView adapter that shows HotActivityBean entries. Each row is built once by the nested
 * holder and kept in the row view's tag, so recycled rows only rebind data. getView loads the
 * thumbnail through ImageLoaderUtil and hides the title or credits text when that value is empty.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.bean.HotActivityBean;

import java.util.List;

public class MHotActAdapter extends BaseAdapter {

	private Context mContext;
	private List<HotActivityBean> mItems;

	public MHotActAdapter(Context context, List<HotActivityBean> hotActivities) {
		mContext = context;
		mItems = hotActivities;
	}

	/**
	 * True when the list has no entries, which makes getCount return 0 and getItem return null.
	 */
	private boolean empty() {
		return mItems.size() <= 0;
	}

	@Override
	public int getCount() {
		return empty() ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// For a non-empty list, an out-of-range position still throws from List.get.
		return empty() ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HotActivityItemHolder holder;
		// A null convertView means a new row: the holder inflates it and is stored as the tag, so
		// later calls with the recycled view reuse the same holder.
		if (convertView == null) {
			holder = new HotActivityItemHolder(mContext, parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		} else {
			holder = (HotActivityItemHolder) convertView.getTag();
		}
		ImageLoaderUtil.display(holder.thumbnailView, mItems.get(position).getThumbnail());
		String title = mItems.get(position).getTitle();
		// A null or empty title hides the view; the text is still set either way, so a recycled
		// row never keeps an older title.
		if (TextUtils.isEmpty(title)) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(title);
		String integration = mItems.get(position).getCreditsDetails();
		// Same rule for the credits text: empty or null hides it, and setText still runs.
		if (TextUtils.isEmpty(integration)) {
			holder.integrationView.setVisibility(View.GONE);
		} else {
			holder.integrationView.setVisibility(View.VISIBLE);
		}
		holder.integrationView.setText(integration);
		return convertView;
	}

	/**
	 * Fields are assigned in initView, which runs inside the MViewHolder constructor; they have no
	 * initializers, so those values survive construction.
	 */
	private static class HotActivityItemHolder extends MViewHolder {

		public HotActivityItemHolder(Context context, ViewGroup root) {
			super(context, root);
		}

		private ImageView thumbnailView;
		private TextView titleView;
		private TextView integrationView;

		@Override
		protected void initView(View view) {
			super.initView(view);
			thumbnailView = (ImageView) view.findViewById(R.id.hot_article_iv);
			titleView = (TextView) view.findViewById(R.id.hot_article_tv);
			integrationView = (TextView) view.findViewById(R.id.hot_article_integration_tv);
		}

		@Override
		public int getLayoutId() {
			return R.layout.activity_hot_article;
		}
	}
}

/*
 * Three side-by-side lists for province, city and district, filled one level at a time from the
 * zone endpoint by parent id. The constructor loads level 0 with ROOT_ID. A tap stores the name,
 * clears the deeper levels and loads the next level with the tapped id. Picking ends when level 2
 * is tapped or a lower level comes back empty, and pick then joins the names, notifies the
 * listener and dismisses.
 */
package com.dornedex.recycle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dornedex.recycle.adapter.RegionAdapter;
import com.dornedex.recycle.bean.DistrictNameBean;
import com.dornedex.recycle.util.JsonUtil;
import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的省、市、区县选择框，地区从服务器按上级id逐级获取，选到最后一级回调地址
 */
public class AddressPicker extends PopupWindow {

	private static final String ZONE_URL = "/mobile/v2/newOrder/getZoneinfo";
	/** 省级的上级id */
	private static final String ROOT_ID = "0";

	private Context context;
	/**
	 * The index 0 to 2 is the level: levels.get(i) is the list given to adapters.get(i), and
	 * names[i] holds the chosen name at that level or null.
	 */
	private List<List<DistrictNameBean>> levels = new ArrayList<List<DistrictNameBean>>();
	private List<RegionAdapter> adapters = new ArrayList<RegionAdapter>();
	private String[] names = new String[3];
	private OnAddressPickListener onAddressPickListener;

	public AddressPicker(Context context) {
		super(context);
		this.context = context;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < 3; i++) {
			final int level = i;
			List<DistrictNameBean> regions = new ArrayList<DistrictNameBean>();
			RegionAdapter adapter = new RegionAdapter(context, regions);
			ListView listView = new ListView(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onRegionClick(level, position);
				}
			});
			// Width 0 with weight 1 splits the width equally among the three lists.
			layout.addView(listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			levels.add(regions);
			adapters.add(adapter);
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 260 dp in pixels, for example 780 px at density 3.0.
		setHeight((int) (260 * context.getResources().getDisplayMetrics().density));
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		loadRegions(0, ROOT_ID);
	}

	private void onRegionClick(int level, int position) {
		DistrictNameBean region = levels.get(level).get(position);
		names[level] = region.getZonename();
		// A new choice invalidates deeper ones, so a changed province clears city and district
		// before the new cities arrive.
		for (int i = level + 1; i < 3; i++) {
			names[i] = null;
			levels.get(i).clear();
			adapters.get(i).notifyDataSetChanged();
		}
		if (level == 2) {
			pick();
		} else {
			loadRegions(level + 1, String.valueOf(region.getId()));
		}
	}

	/**
	 * 取下级地区，没有下级时以已选的地区作为结果
	 */
	private void loadRegions(final int level, String pid) {
		RequestParams params = new RequestParams();
		params.put("pid", pid);
		BaseAPI.post(ZONE_URL, params, new HttpResponseHandler(context, false) {
			@Override
			public void doSuccess(boolean success, String json) {
				if (!success || TextUtils.isEmpty(json)) {
					return;
				}
				List<DistrictNameBean> list = JsonUtil.jsonArray2List(json, DistrictNameBean.class);
				// An empty level below the top, such as a city without districts, ends the pick
				// with the names chosen so far; an empty top level does nothing. A failed request
				// leaves the lists as they were.
				if (list == null || list.size() == 0) {
					if (level > 0) {
						pick();
					}
					return;
				}
				levels.get(level).clear();
				levels.get(level).addAll(list);
				adapters.get(level).notifyDataSetChanged();
			}
		});
	}

	private void pick() {
		StringBuilder address = new StringBuilder();
		for (String name : names) {
			// A name already contained in the text is skipped, so a city named like its province
			// appears only once: A, A, B joins to AB.
			if (name != null && address.indexOf(name) < 0) {
				address.append(name);
			}
		}
		if (onAddressPickListener != null) {
			onAddressPickListener.onAddressPick(address.toString());
		}
		dismiss();
	}

	public void setOnAddressPickListener(OnAddressPickListener onAddressPickListener) {
		this.onAddressPickListener = onAddressPickListener;
	}

	public interface OnAddressPickListener {
		void onAddressPick(String address);
	}
}

/*
 * Lets the user pick a province, then a city, then a district, and returns the combined name to
 * the caller. The level field drives the flow: each zone list, read from the ACache under the
 * parent id or posted for from the zone endpoint, goes through parseAndShow, which clears and
 * refills the column for the current level via dispatchList. Picking a province moves to level 1
 * and loads its cities. Filling cities auto-selects the first, moving to level 2 and loading its
 * districts. Picking a district moves to level 3 and finishes with the name.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.R;
import com.dornedex.recycle.adapter.RegionAdapter;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.DistrictNameBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.dornedex.recycle.newmain.ACache;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DistrictSelectorActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView provinceListView, cityListView, districtListView;
	private List<DistrictNameBean> provinceList = new ArrayList<DistrictNameBean>();
	private List<DistrictNameBean> cityList = new ArrayList<DistrictNameBean>();
	private List<DistrictNameBean> districtList = new ArrayList<DistrictNameBean>();
	private RegionAdapter provinceAdapter;
	private RegionAdapter cityAdapter;
	private RegionAdapter districtAdapter;
	private String provinceName;
	private String cityName;
	private String districtName;
	/**
	 * Id of the most recently selected zone, or the intent's pid before any selection;
	 * loadDistricts builds its cache key from this field, so callers set it before loading.
	 */
	public String zoneId;
	/**
	 * Level 3 is set once a district is chosen; dispatchList and clearCurrentList do nothing at
	 * that level.
	 */
	private int level = 0; //0-省级  1-地市级  2-区县级
	/**
	 * Entries are stored under this key plus the parent zone id, so each parent's child list is
	 * cached separately.
	 */
	private static String cacheKey = "districtJsonStr";
	/**
	 * Name passed to ACache.get when the cache is opened in initData.
	 */
	private static String cachePrefix = "jsonCacheName_";
	private ACache cache;
	private Handler handler = new DistrictHandler(this);

	/**
	 * A message with what 0 carries a zone list in obj and is handed to dispatchList; other codes
	 * are ignored.
	 */
	private static class DistrictHandler extends WeakActivityHandler<DistrictSelectorActivity> {

		public DistrictHandler(DistrictSelectorActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					getActivity().dispatchList( (List<DistrictNameBean>) msg.obj);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 事件监听
	 */
	private AdapterView.OnItemClickListener provinceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list view reports positions one above the backing list index, so position 1
			// selects provinceList index 0.
			selectProvince(position - 1);
		}
	};

	private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same one-position offset as the province list.
			selectCity(position - 1);
		}
	};

	/**
	 * Records the chosen city, switches to level 2 so the next loaded list fills the district
	 * column, and loads that city's children; zoneId is set first because it forms the cache key.
	 */
	private void selectCity(int position) {
		level = 2;
		cityName = cityList.get(position).getZonename();
		int parameterValue = cityList.get(position).getId();
		zoneId = String.valueOf(parameterValue);
		LogUtil.log("DistrictSelectorActivity", "----------->parameterValue="
				+ parameterValue);
		loadDistricts(String.valueOf(parameterValue));
	}

	/**
	 * Same as selectCity one level up: level 1 makes the next loaded list fill the city column.
	 */
	private void selectProvince(int position) {
		level = 1;
		provinceName = provinceList.get(position).getZonename();
		int parameterValue = provinceList.get(position).getId();
		zoneId = String.valueOf(parameterValue);
		LogUtil.log("DistrictSelectorActivity", "----------->parameterValue="
				+ parameterValue);
		loadDistricts(String.valueOf(parameterValue));
	}

	/**
	 * Asks the server for the children of the given parent id; a successful body is shown and
	 * written to the cache via handleDistrictJson. The reply is routed by the level at arrival
	 * time, not at request time.
	 */
	private void fetchZones(String parameterValue) {
		RequestParams params = new RequestParams();
		params.put("pid", parameterValue);
		HttpResponseHandler callback = new HttpResponseHandler(this, true) {
			@Override
			public void doSuccess(boolean success, String body) {
				if (success) handleDistrictJson(body, true);
			}
		};
		postRequest(params, "/mobile/v2/newOrder/getZoneinfo", callback);
	}

	private AdapterView.OnItemClickListener districtClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same one-position offset as the other columns.
			selectDistrict(position - 1);
		}
	};

	/**
	 * Final step: stores the district name and id, then builds the result and closes the screen;
	 * nothing more is loaded.
	 */
	private void selectDistrict(int position) {
		level = 3;
		districtName = districtList.get(position).getZonename();
		int parameterValue = districtList.get(position).getId();
		zoneId = String.valueOf(parameterValue);
		LogUtil.log("DistrictSelectorActivity", "----------->parameterValue="
				+ parameterValue);
		buildZoneName();
	}

	/**
	 * Joins the three names, collapsing repeats: province A, city A, district X gives A; A, B, B
	 * gives B; A, B, C gives ABC. provinceName and cityName must already be set, which the
	 * province-then-city selection order ensures.
	 */
	private void buildZoneName() {
		StringBuilder sb = new StringBuilder();
		if (provinceName.equals(cityName)) {
			sb.append(provinceName);
		} else if (cityName.equals(districtName)) {
			sb.append(districtName);
		} else {
			sb.append(provinceName).append(cityName).append(districtName);
		}
		finishWithResult(sb.toString());
	}

	/**
	 * Returns the name in the launching Intent under the extra zoneName with RESULT_OK, then
	 * closes.
	 */
	private void finishWithResult(String zoneName) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("zoneName", zoneName);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Picks the column to fill from the current level; at level 3 the list is dropped.
	 */
	private void dispatchList(List<DistrictNameBean> districts) {
		switch (level) {
			case 0:
				fillProvinces(districts);
				break;
			case 1:
				fillCities(districts);
				break;
			case 2:
				fillDistricts(districts);
				break;
		}
	}

	/**
	 * 加载省份信息
	 */
	private void fillProvinces(List<DistrictNameBean> provinces) {
		// The adapter keeps a reference to provinceList, so the list is filled in place after
		// parseAndShow cleared it; adapter, mode and click listener are set up only on the first
		// fill, later fills just notify.
		provinceList.addAll(provinces);
		if (provinceAdapter == null) {
			provinceAdapter = new RegionAdapter(this, provinceList);
			provinceListView.setAdapter(provinceAdapter);
			provinceListView.setMode(PullToRefreshBase.Mode.DISABLED);
			provinceListView.setOnItemClickListener(provinceClickListener);
		} else {
			provinceAdapter.notifyDataSetChanged();
		}
	}

	private void fillCities(List<DistrictNameBean> cities) {
		cityList.addAll(cities);
		if (cityAdapter == null) {
			cityAdapter = new RegionAdapter(this, cityList);
			cityListView.setAdapter(cityAdapter);
			cityListView.setMode(PullToRefreshBase.Mode.DISABLED);
			cityListView.setOnItemClickListener(cityClickListener);
		} else {
			cityAdapter.notifyDataSetChanged();
		}
		// Selecting the first city at once chains into loading its districts, so the district
		// column follows whatever city list was just loaded.
		if (cityList.size() > 0) selectCity(0);
	}

	/**
	 * 加载区县信息
	 */
	private void fillDistricts(List<DistrictNameBean> districts) {
		// Cleared here as well as in clearCurrentList, so districts of a previous city never
		// remain.
		if (districtList.size() > 0) districtList.clear();
		districtList.addAll(districts);
		if (districtAdapter == null) {
			districtAdapter = new RegionAdapter(this, districtList);
			districtListView.setAdapter(districtAdapter);
			districtListView.setMode(PullToRefreshBase.Mode.DISABLED);
			districtListView.setOnItemClickListener(districtClickListener);
		} else {
			districtAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_come_back_ll:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_district_selector);
		// initViews must run before initData: a cached list is shown synchronously from
		// loadDistricts and needs the list views.
		initViews();
		initData();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// Opened before the first load because loadDistricts reads it.
		cache = ACache.get(this, cachePrefix);
		// The caller's pid is the parent of the first list, which fills the province column since
		// level is still 0.
		zoneId = intent.getStringExtra("pid");
		loadDistricts(zoneId);
	}

	/**
	 * Serves the list from the cache when a non-empty entry exists for zoneId, otherwise starts a
	 * request; returns true only in the request case.
	 */
	private boolean loadDistricts(String parameterValue) {
		boolean isNetTask = true;
		String jsonStr = cache.getAsString(cacheKey + zoneId);
		if (!TextUtils.isEmpty(jsonStr)) {
			isNetTask = false;
			parseAndShow(jsonStr);
		} else {
			fetchZones(parameterValue);
		}
		return isNetTask;
	}

	private void initViews() {
		initTitleBar(getWindow().getDecorView(), "请选择地区");
		provinceListView = (PullToRefreshListView) findViewById(R.id.province_selector_lv);
		cityListView = (PullToRefreshListView) findViewById(R.id.city_selector_lv);
		districtListView = (PullToRefreshListView) findViewById(R.id.district_selector_lv);
	}

	/**
	 * 将返回的数据按照适当的缓存类型进行处理
	 */
	private void handleDistrictJson(String json, boolean toCache) {
		// The list is shown first; only network results (toCache true) go on to the cache step.
		parseAndShow(json);
		if (toCache == true) {
			if (cache.remove(cacheKey + zoneId) == true) {    //如果缓存存在数据，就将老版本数据移除，并存储新的数据
				cache.put(cacheKey + zoneId, json);
			}
		}
	}

	/*解析并加载地区信息列表*/
	private void parseAndShow(String json) {
		// Empty JSON or a null or empty parsed list leaves the current column untouched; only a
		// non-empty list clears and replaces it.
		if (!TextUtils.isEmpty(json)) {
			List<DistrictNameBean> list = JsonUtil.jsonArray2List(json,DistrictNameBean.class);
			LogUtil.log("DistrictSelectorActivity", "--------->list.size="
					+ (list != null ? list.size() : 0));
			if (list != null && list.size() > 0) {
				clearCurrentList();
				dispatchList(list);
			}
		}
	}

	/**
	 * 清空当前级别的数据列表
	 */
	private void clearCurrentList() {
		switch (level) {
			case 0:
				provinceList.clear();
				break;
			case 1:
				cityList.clear();
				break;
			case 2:
				districtList.clear();
				break;
		}
	}

	/**
	 * Remembers the first visible row reported by onScroll; the subclasses below select that row
	 * when the scroll state changes.
	 */
	class DistrictScrollListener implements AbsListView.OnScrollListener {

		protected int firstVisibleItem = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			LogUtil.log("DistrictSelectorActivity", "--------->state=" + scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			LogUtil.log("DistrictSelectorActivity", "----------->view.getId="
					+ view.getId());
			LogUtil.log("DistrictSelectorActivity",
					"----------->firstVisibleItem=" + firstVisibleItem);
		}
	}

	/**
	 * Selects the province at the last recorded first visible row on every scroll state change;
	 * the city and district listeners below do the same for their columns.
	 */
	private DistrictScrollListener provinceScrollListener = new DistrictScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			selectProvince(firstVisibleItem);
		}

	};

	private DistrictScrollListener cityScrollListener = new DistrictScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			selectCity(firstVisibleItem);
		}

	};

	private DistrictScrollListener districtScrollListener = new DistrictScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			selectDistrict(firstVisibleItem);
		}

	};

}

/*
 * Lets the user pick an address from a map and returns it to the caller. The first location fix
 * centres the map and reverse-geocodes that point. After that, each time the camera stops moving,
 * the new centre is reverse-geocoded. Each successful result replaces the list of nearby places.
 * Tapping a row returns that place's address, latitude and longitude with RESULT_OK and finishes
 * the activity. The map and geocoder are built in initViews before their listeners are attached,
 * and released in onDestroy.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.AddressListviewAdapter;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.ui.base.BaseActivity;

import java.util.List;

public class ChoiceAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	private MapView mapView;
	private ListView listView;
	private ImageView locateButton;

	/**
	 * Taken from mapView in initMapAndSearch; every later map call goes through it.
	 */
	private static BaiduMap baiduMap;
	private String address;
	private String city;
	// POI检索
	private PoiSearch poiSearch = null;
	// 建议检索
	private SuggestionSearch suggestionSearch = null;
	// 经纬度转换
	GeoCoder geoCoder;
	AddressListviewAdapter adapter;
	/**
	 * Stays true until the first location fix is handled, so only that fix moves the camera and
	 * starts a geocode.
	 */
	private boolean firstLocate = true;
	/**
	 * Stays null until the first fix, then holds that fix's camera at zoom 14 as the place the
	 * locate button returns to.
	 */
	private MapStatus lastStatus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_address_map_new);
		// Location starts before initViews, so onReceiveLocation returns early if a fix comes
		// while mapView is still null.
		LocationHelper.getInstance().start(this, this);
		initViews();
		bindBackButton();
	}

	/**
	 * The click listener keeps the same list the adapter was built from, so a row position indexes
	 * the matching PoiInfo. Each new geocode result replaces both the adapter and the listener.
	 */
	private void showPoiList(final List<PoiInfo> poiInfos) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo info = poiInfos.get(position);
				Intent intent = new Intent();
				intent.putExtra("address", info.address);
				intent.putExtra("lat", info.location.latitude);
				intent.putExtra("lon", info.location.longitude);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void bindBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		initTitleBar(getWindow().getDecorView(), R.string.addr_choice_xuanzhi, this);
		headSaveView.setText(R.string.main_a_str);
		mapView = (MapView) findViewById(R.id.alter_bmapView_new);
		listView = (ListView) findViewById(R.id.addr_new_listview);
		locateButton = (ImageView) findViewById(R.id.toMy_img_btn_addr);
		// initMapAndSearch must run first: it creates baiduMap and geoCoder, which the next two
		// lines use.
		initMapAndSearch();
		initMapListener();
		geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
		locateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before the first fix there is no saved camera, so the button does nothing.
				if (lastStatus != null) {
					MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(lastStatus);
					baiduMap.animateMapStatus(update);
				}
			}
		});
	}

	private void initMapListener() {
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Geocodes the centre of the map once a pan or zoom ends, so the list follows what
				// the user is looking at.
				LatLng latLng = mapStatus.target;
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	}

	/**
	 * 初始化地图和搜索相关
	 */
	private void initMapAndSearch() {
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		// 初始化地理位置编码
		geoCoder = GeoCoder.newInstance();
		// 得到一个POI检索实例
		poiSearch = PoiSearch.newInstance();
		// 初始化检索监听者（结果获取）
		poiSearch.setOnGetPoiSearchResultListener(this);
		// 初始化下拉建议检索
		suggestionSearch = SuggestionSearch.newInstance();
		// 在监听者中获取搜索的内容
		suggestionSearch.setOnGetSuggestionResultListener(this);
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		if (loc == null || mapView == null)
			return;
		// The accuracy circle uses the fix radius. The heading is a fixed 100 rather than a value
		// taken from the fix.
		MyLocationData locData = new MyLocationData.Builder().accuracy(loc.getRadius())
				.direction(100).latitude(loc.getLatitude())
				.longitude(loc.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
		double currentLat = loc.getLatitude();
		double currentLng = loc.getLongitude();
		LatLng ll = new LatLng(currentLat, currentLng);
		// Later fixes only move the location dot and leave the camera and list as the user left
		// them.
		if (firstLocate) {
			MapStatus mapStatus = new MapStatus.Builder().target(ll).zoom(14).build();
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
			lastStatus = mapStatus;
			baiduMap.animateMapStatus(update);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			firstLocate = false;
		}
	}

	OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
			}

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverse) {
			// A null or failed result leaves the previous list and its click handling in place.
			if (reverse != null && reverse.error == SearchResult.ERRORNO.NO_ERROR) {
				city = reverse.getAddressDetail().city;
				address = reverse.getAddress();
				final List<PoiInfo> poiInfos = reverse.getPoiList();
				adapter=new AddressListviewAdapter(ChoiceAddressActivity.this,poiInfos);
				listView.setAdapter(adapter);
				showPoiList(poiInfos);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search and geocoder instances created in initMapAndSearch, then the map
		// view.
		poiSearch.destroy();
		suggestionSearch.destroy();
		geoCoder.destroy();
		mapView.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		if (poiResult != null) {
			if (poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				if (poiResult.getAllPoi().size() == 0) {
				}
			}
		}

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {

	}

}

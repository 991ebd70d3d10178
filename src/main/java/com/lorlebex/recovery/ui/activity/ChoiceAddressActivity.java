/*
 * Map-based address picker built on the Baidu map SDK. A location client starts in initMap. The
 * first fix centers the map at zoom 14, and it and every later pan or zoom end are
 * reverse-geocoded. Each geocode result stores the city and address and fills the list with its
 * nearby POIs. Tapping an entry returns its address, latitude and longitude with result code 3.
 * onDestroy releases the SDK objects created in initMap.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.AddressListviewAdapter;
import com.lorlebex.recovery.ui.common.BaseActivity;
import android.util.Log;

import java.util.List;

public class ChoiceAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	private LocationClient mLocClient;
	/**
	 * Created with the activity so that the same instance is registered in initMap and
	 * unregistered in onDestroy.
	 */
	private MyLocationListenner myListener=new MyLocationListenner();
	private BaiduMap mBaiduMap;
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);//标志图标
	GeoCoder mSearch;
	private ListView listView;
	private ImageView img;
	private String city,detailAddress;
	private static final  int NEARBY=0;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Only the first location fix moves the camera and starts a geocode; later fixes just update
	 * the location marker.
	 */
	private boolean first=true;
	AddressListviewAdapter adapter;
	private MapView mMapView;
	/**
	 * Camera position built from the first fix; the locate button animates back to it and does
	 * nothing while it is still null.
	 */
	private MapStatus myMapStatus=null;
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEARBY:
				if(!TextUtils.isEmpty(city)&&TextUtils.isEmpty(detailAddress)){
					mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(detailAddress).pageNum(4));
				}
				break;
			}
		};
	};
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		// On an error or null result nothing changes and the list keeps its previous entries. On
		// success the adapter and the item listener are both replaced, so a tap always indexes the
		// list currently shown.
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				
			} else {
				city=result.getAddressDetail().city;
				detailAddress=result.getAddress();
				List<PoiInfo> list=result.getPoiList();
				adapter=new AddressListviewAdapter(ChoiceAddressActivity.this, list);
				listView.setAdapter(adapter);
				setOnclickItem(list);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.alter_address_map_new);
		initTitleView(getWindow().getDecorView(),R.string.addr_choice_xuanzhi,this);
		bactMainTv.setText(R.string.main_a_str);
		init();
		mProgressBar.setVisibility(View.GONE);
		finishMySelf();
	}

	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void init() {
		mMapView=(MapView)findViewById(R.id.alter_bmapView_new);
		listView=(ListView)findViewById(R.id.addr_new_listview);
		img=(ImageView)findViewById(R.id.toMy_img_btn_addr);
		initMap();
		setMapViewListner();
		// mSearch is created inside initMap, so initMap has to run before this listener is
		// attached.
		mSearch.setOnGetGeoCodeResultListener(listener);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myMapStatus!=null){
					MapStatusUpdate mMapStatusUpdate= MapStatusUpdateFactory.newMapStatus(myMapStatus);
					mBaiduMap.animateMapStatus(mMapStatusUpdate);
				}
			}
		});
	}
	private void setMapViewListner() {
		// 设置地图监听器
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					public void onMapStatusChangeStart(MapStatus arg0) {
					}
					// Fires after every drag or zoom, and also after the programmatic animations,
					// reverse-geocoding the new map center to refresh the list.
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						LatLng latLng = mapStatus.target;
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
					}
					public void onMapStatusChange(MapStatus mapStatus) {
					}
		});
	}
	private   void initMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this); // 初始化定位
		mSearch = GeoCoder.newInstance();
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mLocClient.registerLocationListener(myListener); // 注册定位事件
		// GPS is enabled, full address data is requested, and coordinates come back as bd09ll so
		// they line up with the map's own coordinates.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 返回百度经纬度
		mLocClient.setLocOption(option);
		// From here on, fixes arrive at MyLocationListenner.onReceiveLocation.
		mLocClient.start();
	}
	
	@Override
	public void onGetSuggestionResult(SuggestionResult arg0) {
		
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
		} else {
			List<PoiInfo> list=result.getAllPoi();
			list.size();
		}
	}
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			// The accuracy circle uses the fix's radius, while the heading is fixed at 100 degrees
			// rather than taken from the device.
			MyLocationData locData = new MyLocationData.Builder().accuracy(
					location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();		
			LatLng ll = new LatLng(latitude, longitude);
			if(first){
				MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(14) .build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				myMapStatus=mMapStatus;
				mBaiduMap.animateMapStatus(u);
				// The fix is geocoded directly as well, so the list fills from the located point
				// before any map move has finished.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				first=false;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mSearch.destroy();
		mMapView.onDestroy();
	}
	private void setOnclickItem(final List<PoiInfo> list) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, and list is the same list the adapter was
				// built from, so the row and the POI match.
				PoiInfo poiInfo=list.get(arg2);
				Intent intent=new Intent();
				intent.putExtra("addr", poiInfo.address);
				intent.putExtra("lat", poiInfo.location.latitude);
				intent.putExtra("lon", poiInfo.location.longitude);
				Log.e("lorlebex", poiInfo.location+"="+poiInfo.location.longitude);
				// The caller reads "addr" as a string and "lat" and "lon" as doubles under result
				// code 3.
				setResult(3, intent);
				finish();

			}
		});
		
	}
}

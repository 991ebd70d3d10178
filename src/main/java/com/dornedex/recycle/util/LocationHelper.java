/*
 * Process-wide singleton around one Baidu LocationClient. start creates the client lazily,
 * registers recorder before the caller's listener, applies the options and starts locating.
 * release stops and drops the client, so the next start builds a new one. latitude and longitude
 * read 0.0 until the first fix.
 */
package com.dornedex.recycle.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

/**
 * 定位帮助类：持有一个百度定位客户端，记下最近一次定位的经纬度，并把每次定位交给注册的监听
 */
public class LocationHelper {
	private static LocationHelper instance;
	private LocationClient locationClient;
	private double latitude;
	private double longitude;

	/** 先于其他监听注册，监听收到定位时这里已是最新的经纬度 */
	private BDLocationListener recorder = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	};

	public static LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	// 设置百度定位的属性
	private LocationClientOption createLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		return option;
	}

	/**
	 * 注册监听并开始定位
	 */
	public void start(Context context, BDLocationListener listener) {
		if (locationClient == null) {
			locationClient = new LocationClient(context.getApplicationContext());
			// recorder is registered only when a client is created, so it is first on every client
			// and never added twice.
			locationClient.registerLocationListener(recorder);
		}
		locationClient.registerLocationListener(listener);
		// Options are applied on every call: a fix every 10000 ms, GPS on, bd09ll coordinates.
		// Calling start again on a running client registers one more listener.
		locationClient.setLocOption(createLocationOption());
		locationClient.start();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * 停止定位，释放客户端及其上的监听
	 */
	public void release() {
		if (locationClient != null) {
			locationClient.stop();
			// Dropping the client also drops its listeners; latitude and longitude keep their last
			// values.
			locationClient = null;
		}
	}
}

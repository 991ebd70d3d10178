/*
 * Wraps a Baidu map InfoWindow that places a given view at a map position and shows it on the
 * supplied BaiduMap.
 */
package com.lorlebex.recovery.view;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;

public class InfoWindowUtils {

	private InfoWindow infoWindow;
	private BaiduMap mBaiduMap;
	
	public InfoWindowUtils(LatLng lat,View view,BaiduMap mBaiduMap){
		// The window is created once here, so each showInfoWindow call shows the same view at the
		// same position.
		infoWindow = new InfoWindow(view, lat, 0);
		this.mBaiduMap = mBaiduMap;
	}
	
	/**
	 * Every call makes a window for its own position, view and map.
	 */
	public static InfoWindowUtils getInstance(LatLng lat,View view,BaiduMap mBaiduMap)
	{
		return new InfoWindowUtils(lat, view, mBaiduMap);
	}
	
	public void showInfoWindow(){
		mBaiduMap.showInfoWindow(infoWindow); 
	}
	
}

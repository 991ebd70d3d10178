package com.lorlebex.recovery.view;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;

public class InfoWindowUtils {

	private static InfoWindowUtils instance = null;
	private InfoWindow infoWindow;
	private BaiduMap mBaiduMap;
	
	public InfoWindowUtils(LatLng lat,View view,BaiduMap mBaiduMap){
		infoWindow = new InfoWindow(view, lat, 0);
		this.mBaiduMap = mBaiduMap;
	}
	
	/**
	 * The first call fixes position, view and map. Later calls return it unchanged, so the window
	 * always appears at the first position.
	 */
	public static InfoWindowUtils getInstance(LatLng lat,View view,BaiduMap mBaiduMap)
	{
		if(instance == null)
		{
			instance = new InfoWindowUtils(lat, view, mBaiduMap);
		}
		return instance;
	}
	
	public void showInfoWindow(){
		mBaiduMap.showInfoWindow(infoWindow); 
	}
	
}

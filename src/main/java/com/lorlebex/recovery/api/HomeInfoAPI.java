/*
 * Static calls for home-page data. Each builds form parameters, logs the url with the parameters,
 * then POSTs to BASE_URL plus a fixed path through the shared client from BaseAPI. The response
 * goes to the given handler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

/**
 * 首页数据
 */
public class HomeInfoAPI extends BaseAPI {

	/**
	 * Relative paths, appended to BASE_URL.
	 */
	private static String urlBanner = "/mobile/v2/homeInfo/banner";//轮播图、图片资讯
	private static String urlRecycleType = "/mobile/v2/homeInfo/recycleType";//回收类型
	private static String urlHotActivity = "/mobile/v2/homeInfo/hotActivity";//热门活动
	private static String urlPeripheral = "/mobile/v2/homeInfo/peripheralList";//周边服务
	private static String urlExpensivePrice = "/mobile/v2/homeInfo/expensivePrice";//高价回收

	/**
	 * position: "top" 轮播图，"center" 图片资讯
	 */
	public static void getBanner(String type, String position, String pageNo, String pageSize, String tokenId,
			String longitude, String latitude, HttpResponseHandler httpRH) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("position", position);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("token_id", tokenId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// Logged with the parameters in query form, though the request sends them as a POST body.
		Log.e("lorlebex", "url = " + BASE_URL + urlBanner + "?" + params.toString());
		// Returns at once; httpRH receives the result later.
		client.post(BASE_URL + urlBanner, params, httpRH);
	}

	public static void getRecycleTypes(String tokenId, String longitude, String latitude,
			HttpResponseHandler httpRH) {
		// Token and location only, no paging.
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		Log.e("lorlebex", "url = " + BASE_URL + urlRecycleType + "?" + params.toString());
		client.post(BASE_URL + urlRecycleType, params, httpRH);
	}

	public static void getHotActivities(String type, String status, String pageNo, String pageSize,
			String tokenId, String longitude, String latitude, HttpResponseHandler httpRH) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("status", status);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("token_id", tokenId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		Log.e("lorlebex", "url = " + BASE_URL + urlHotActivity + "?" + params.toString());
		client.post(BASE_URL + urlHotActivity, params, httpRH);
	}

	public static void getPeripheralServices(String longitude, String latitude, String pageNo, String pageSize,
			String tokenId, HttpResponseHandler httpRH) {
		// Location comes first in this argument list, unlike the other calls.
		RequestParams params = new RequestParams();
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("token_id", tokenId);
		Log.e("lorlebex", "url = " + BASE_URL + urlPeripheral + "?" + params.toString());
		client.post(BASE_URL + urlPeripheral, params, httpRH);
	}

	public static void getExpensivePrice(String type, String tokenId, HttpResponseHandler httpRH) {
		// The only call that sends neither location nor paging.
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("token_id", tokenId);
		Log.e("lorlebex", "url = " + BASE_URL + urlExpensivePrice + "?" + params.toString());
		client.post(BASE_URL + urlExpensivePrice, params, httpRH);
	}
}

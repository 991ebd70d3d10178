/*
 * Fetches the price table in two ways: by session token alone from /mobile/priceList, or by
 * position from /mobile/v2/priceList. Both overloads post a form and pass the reply to the
 * caller's handler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class PriceTableAPI extends BaseAPI {
	private static String url = "/mobile/priceList";
	public static void getPriceTable(String token_id,HttpResponseHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("token_id", token_id);
		Log.e("lorlebex", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL +url, params, httpRH);
	}
	private static String urlNear = "/mobile/v2/priceList";
	/**
	 * 按位置获取价格表，返回的是html
	 */
	public static void getPriceTable(String latitude,String longitude,String token_id,HttpResponseHandler httpRH){
		// The coordinates are sent as strings, exactly as given, under separate latitude and
		// longitude fields.
		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("token_id", token_id);
		Log.e("lorlebex", "url = " + BASE_URL + urlNear + "?" + params.toString());
		client.post(BASE_URL +urlNear, params, httpRH);
	}
}

/*
 * Posts a latitude, longitude and map type to the harmful-list endpoint and hands the response to
 * the caller's handler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

/**
 * @ClassName: GetMapInfoAPI
 **/
public class GetMapInfoAPI extends BaseAPI {
	private static String url = "/mobile/harmfulList";

	/*
	 * latitude 纬度 longitude 经度
	 */
	public static void getMapInfo(String latitude, String longitude,
			String MapType, HttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("mapType", MapType);
		// The query-string form is only for the log; the fields travel in the POST body.
		Log.e("kecai", BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL + url, params, responseHandler);
	}
}

/*
 * Submits a recovery order without audio. It posts to the same orderForm/submit path as
 * RecoverSSAPI with the same fields except record. Values are sent as given without checks, and
 * the request is logged first.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class RecoverYYAPI extends BaseAPI {
	private static String url = "/mobile/orderForm/submit";
	
	public static void sendYYRecoveryInfo(String userId,String type,String token_id,String lat,
			String lng,String addr,String cat,String time,String content,HttpResponseHandler httpRH)
	{
		RequestParams params = new RequestParams();
		params.put("re_type", type);
		params.put("token_id", token_id);
		params.put("latitude", lat);
		params.put("longitude", lng);
		params.put("address", addr);
		params.put("mat_type", cat);
		params.put("apm_time", time);
		params.put("content", content);
		params.put("userId", userId);
		Log.e("", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL+url, params, httpRH);
	}
}

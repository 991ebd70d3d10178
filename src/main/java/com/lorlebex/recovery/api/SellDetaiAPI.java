/*
 * Reads one sell-record detail by token, user id and order id, and logs the request first.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

public class SellDetaiAPI extends BaseAPI {
	private static String url ="/mobile/orderForm/sellRecordDetail";

	public static void getSellDetai(String token_id,String userId,String orderId,HttpResponseHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("token_id",token_id);
		params.put("userId", userId);
		params.put("orderId",orderId);
		Log.e("kecai", BASE_URL+ url + "?" + params.toString());
		client.post(BASE_URL+url, params, httpRH);
	}
	/**
	 * Posts only the token and order id to the same sellRecordDetail path as getSellDetai, so this
	 * request differs only by having no userId.
	 */
	public static void getMakeSure(String token_id,String orderId,HttpResponseHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("token_id",token_id);
		params.put("orderId",orderId);
		Log.e("kecai", BASE_URL+ url + "?" + params.toString());
		client.post(BASE_URL+url, params, httpRH);
	}
}

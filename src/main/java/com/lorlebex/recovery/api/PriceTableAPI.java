package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class PriceTableAPI extends BaseAPI {
	private static String url = "/mobile/priceList";
	/**
	 * The price list needs only token_id, and the reply goes through the plain envelope handler.
	 */
	public static void getPriceTable(String token_id,HttpResponseHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("token_id", token_id);
		Log.e("lorlebex", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL +url, params, httpRH);
	}
}

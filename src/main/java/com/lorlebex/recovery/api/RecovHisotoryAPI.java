/*
 * Requests one page of the user's recovery history, with 7 rows per page.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class RecovHisotoryAPI extends BaseAPI {
	private static String url  = "/mobile/orderForm/recoveryHistory";
	private static String pageSize = "7";
	public static void getRecovHisotory(String tokenId,String id,int pageNo,HttpResponsePagingHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", id);
		// The int page number becomes text by concatenation, so page 3 is sent as "3".
		params.put("pageNo", pageNo+"");
		params.put("pageSize", pageSize);
		Log.e("lorlebex", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL+url,params, httpRH);
	}
}

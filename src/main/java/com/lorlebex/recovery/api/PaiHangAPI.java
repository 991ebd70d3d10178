/*
 * Requests the user ranking list with only the token and user id. No page fields are sent, yet the
 * reply goes to a paging handler that derives its next-page flag from the reply body.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class PaiHangAPI extends BaseAPI {
	private static String url = "/mobile/userRank";//获取排行列表
	public static void getRankMessage(String tokenId,String id,HttpResponsePagingHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", id);
		Log.e("lorlebex", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL+url,params, httpRH);
		
	}
}

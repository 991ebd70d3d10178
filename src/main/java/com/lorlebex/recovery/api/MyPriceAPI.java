/*
 * Requests one page of the user's gift list, sending the session token, user id and page number.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class MyPriceAPI extends BaseAPI {
	private static String url = "/mobile/userGift/myGift";//获取我的礼品列表
	
	public static void getMyPrice(String tokenId,String id,String PageNo,HttpResponsePagingHandler httpRH)
	{
		RequestParams  params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", id);
		// The page number is sent exactly as the caller formatted it, and the page size is fixed
		// at 7.
		params.put("pageNo", PageNo);
		params.put("pageSize", "7");
		Log.e("lorlebex", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL+url,params, httpRH);
		
	}

}

/*
 * Sends token, target user id and user type as form fields to the web-register path under
 * BASE_URL; the reply comes back only through the given handler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

/** 
 * 显示当前推广价格信息
 */
public class TuiPriceAPI extends BaseAPI {
	private static String url="/mobile/toWebRegister";
	public static  void getTuiPriceMessage(String tokenId,String tUserId,String userType,HttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("token_id",tokenId);
		params.put("tUserId", tUserId);
		params.put("userType", userType);
		Log.e("lorlebex", "url = "+BASE_URL+url);
		client.post(BASE_URL+url,params,handler);
	}
}

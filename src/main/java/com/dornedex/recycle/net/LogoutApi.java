/*
 * Posts a logout request with the user's token and id to the logout endpoint through BaseAPI's
 * shared client.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 退出登录 */
public class LogoutApi extends BaseAPI {
	private static String url = "/mobile/logout";

	/**
	 * @param tokenId 用户token
	 * @param userId 用户id
	 */
	public static void logout(String tokenId, String userId, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", userId);
		// The log shows the params in query form, but they are sent in a POST body.
		Log.e("lorlebex", BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL + url, params, handler);
	}
}

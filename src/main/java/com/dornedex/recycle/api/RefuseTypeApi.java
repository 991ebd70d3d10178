/*
 * Fetches the refuse types that can be exchanged for points. It posts the collector's token and id
 * to the refuseTypes endpoint through BaseAPI's shared client, and the handler gets the reply.
 */
package com.dornedex.recycle.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 可兑换积分的垃圾类型 */
public class RefuseTypeApi extends BaseAPI {
	private static String url = "/mobile/v2/recycle/refuseTypes";

	/**
	 * @param tokenId 回收员token
	 * @param userId 回收员id
	 */
	public static void getRefuseTypes(String tokenId, String userId, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Sent under the key "token_id", like most requests here.
		params.put("token_id", tokenId);
		params.put("userId", userId);
		Log.e("lorlebex", "url = " + BASE_URL + url);
		client.post(BASE_URL + url, params, handler);
	}
}

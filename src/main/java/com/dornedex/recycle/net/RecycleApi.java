/*
 * Fetches the user's collector registration info by posting token and id to the recycler info
 * endpoint; the handler gets the reply.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 回收员采集信息 */
public class RecycleApi extends BaseAPI {
	private static String url = "/mobile/v2/recycler/info";

	/**
	 * @param tokenId 用户token
	 * @param userId 用户id
	 */
	public static void getRecycleInfo(String tokenId, String userId, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", userId);
		Log.e("lorlebex", "url = " + BASE_URL + url);
		client.post(BASE_URL + url, params, handler);
	}
}

/*
 * Posts a collector's record of refuse handed in by a scanned user, sending the collector's id and
 * token together with the user's id, card number and the type-count list. The reply goes to the
 * given handler.
 */
package com.dornedex.recycle.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 回收员提交用户交投的垃圾，给用户加积分 */
public class RecycleOrderApi extends BaseAPI {
	private static String url = "/mobile/v2/recycle/submit";

	/**
	 * @param cUserId 回收员id
	 * @param tokenId 回收员token
	 * @param origin 来源
	 * @param types 垃圾类型和数量，如"3:2,7:1"
	 * @param userId 被扫用户id
	 * @param integralCard 积分卡号
	 */
	public static void submit(String cUserId, String tokenId, String origin, String types, String userId,
			String integralCard, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("cUserId", cUserId);
		params.put("token_id", tokenId);
		params.put("origin", origin);
		// Comma-separated id:count pairs, so "3:2,7:1" means two of type 3 and one of type 7.
		params.put("types", types);
		params.put("userId", userId);
		params.put("integralCard", integralCard);
		Log.e("lorlebex", "url = " + BASE_URL + url);
		// Uses the shared client from BaseAPI; the result is delivered to the handler.
		client.post(BASE_URL + url, params, handler);
	}
}

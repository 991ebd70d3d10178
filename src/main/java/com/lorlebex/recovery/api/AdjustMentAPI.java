/*
 * Submits an appraisal of an order by posting the token, both user ids, the value, the order id
 * and the content as form fields to the appraisal path. The reply is delivered asynchronously to
 * responseHandler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

public class AdjustMentAPI extends BaseAPI {

	private static String url = "/mobile/appraisal/submit";

	/**
	 * pUserId and bUserId are sent under fields of the same names, so callers must pass them in
	 * this order.
	 */
	public static void sendAdjustMentAPI(String tokenId, String pUserId,
			String bUserId, String value, String orderId, String content,
			HttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("pUserId", pUserId);
		params.put("content", content);
		params.put("value", value);
		params.put("orderId", orderId);
		params.put("bUserId", bUserId);
		Log.e("lorlebex", BASE_URL + url);
		client.post(BASE_URL + url, params, responseHandler);

	}
}

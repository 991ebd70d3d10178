/*
 * Changes a user's work status by posting the token, the user id and the workStatus value to the
 * work-status path through the shared client, with the reply delivered asynchronously to
 * responseHandler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class ChangeBanSateAPI extends BaseAPI{

	private static String url = "/mobile/changWorkStatus";
	public static void changeBanSate(String TokenId,String userId ,String workStatus ,HttpResponseHandler responseHandler) {
	    RequestParams params = new RequestParams();
	    params.put("token_id", TokenId);
	    params.put("userId", userId);
	    params.put("workStatus",workStatus);
		Log.e("kecai", BASE_URL + url);
		client.post(BASE_URL + url, params, responseHandler);
	}
}

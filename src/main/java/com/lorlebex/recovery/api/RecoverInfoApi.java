/*
 * Fetches one user's details by posting the session token and user id to the userDetail endpoint;
 * nothing is logged.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;

public class RecoverInfoApi extends BaseAPI
{
	private static String url = "/mobile/userDetail";
	//回收人信息
	public static void getRecoverInfos (String token_id,String userId,HttpResponseHandler responsHandler)
	{
		RequestParams params = new RequestParams();
		params.put("token_id", token_id);
		params.put("userId",userId);
		client.post(BASE_URL+url, params, responsHandler);
	}
}

/*
 * Fetches one user's details: posts the user id and token to the user-detail endpoint, logs the
 * URL at info level, and passes the response to the caller's handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

/**
 * @ClassName: GetRecoverDetailAPI
 **/
public class GetRecoverDetailAPI extends BaseAPI{
    private static String url="/mobile/userDetail";
	public static void GetRecoverDetailInfo(String token_id,String userId,HttpResponseHandler responseHandler){
		RequestParams requestParams=new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("token_id", token_id);
		Log.i("lorlebex", BASE_URL + url);
		client.post(BASE_URL + url, requestParams,responseHandler);
	}
}

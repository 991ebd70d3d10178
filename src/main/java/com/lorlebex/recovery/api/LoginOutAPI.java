/*
 * Posts the user id to the logout endpoint, logs the full request first, and leaves the reply to
 * the caller's handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

public class LoginOutAPI extends BaseAPI {
	private static String url = "/mobile/logout";
	
	public static void logout(String userid,HttpResponseHandler resHandler)
	{
		RequestParams params = new RequestParams();
		
		params.put("userId", userid);
		Log.e("lorlebex", BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL  + url, params, resHandler);
		
	}

}

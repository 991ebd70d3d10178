/*
 * Asks for users near a point by posting the token, longitude, latitude and radius to the
 * user-list path, with the reply delivered to responseHandler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class ContentMainGetRecListApi extends BaseAPI{

	private static String url = "/mobile/userList";
	public static void getRecoverListNearBy(String token_id,double longitude ,double latitude ,String randus,HttpResponseHandler responseHandler) {
	    RequestParams params = new RequestParams();
	    params.put("token_id", token_id);
	    // Coordinates are sent as decimal strings, for example 116.4 becomes "116.4".
	    params.put("longitude", String.valueOf(longitude));
	    params.put("latitude", String.valueOf(latitude));
	    // The randus argument is sent under the field name radius.
	    params.put("radius", String.valueOf(randus));
		Log.e("kecai", BASE_URL + url);
		client.post(BASE_URL + url, params, responseHandler);
	}
}

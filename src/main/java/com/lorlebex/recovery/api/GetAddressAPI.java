/*
 * Posts the token alone to the area-list endpoint, logging the full URL at error level first, and
 * passes the response to the caller's handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

/**
 * @ClassName: GetAddressAPI
 **/
public class GetAddressAPI  extends BaseAPI {

	private static String url = "/mobile/areaList";
	
	public static void getAddressSave(String TokenId,
			HttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token_id",TokenId);
		Log.e("lorlebex", BASE_URL + url);
		client.post(BASE_URL + url, params, responseHandler);
	}

}

package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

public class MapTypeAPI extends BaseAPI {
	private static String url = "/mobile/harmfulTypeList";
	
	public static void getMapTypeValues(HttpResponseHandler responsHandler)
	{
		// Posts an empty form to the harmfulTypeList path; the values come back in the reply to
		// the caller's handler.
		RequestParams params = new RequestParams();
		Log.e("lorlebex", BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL +url, params, responsHandler);
	}
}

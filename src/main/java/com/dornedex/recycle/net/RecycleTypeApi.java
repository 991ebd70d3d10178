/*
 * Fetches the recycler type list by posting an empty parameter set to the types path through the
 * inherited client, logging the full URL first.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 收购者类型 */
public class RecycleTypeApi extends BaseAPI {
	private static String url = "/mobile/v2/recycler/types";

	public static void getTypes(HttpResponseHandler handler) {
		Log.e("lorlebex", "url = " + BASE_URL + url);
		client.post(BASE_URL + url, new RequestParams(), handler);
	}
}

/*
 * Saves user feedback by posting the user id, token, title and content to the feedback path
 * through the shared asynchronous client. The call returns at once, and responseHandler gets the
 * reply later.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

public class AdviceAPI extends BaseAPI {
	private static String url = "/mobile/appInfo/feedbackSave";
 
	public static void adviceSoftSave(String UserId, String TokenId, String title,String content,HttpResponseHandler responseHandler) {
	    RequestParams params = new RequestParams();
	    params.put("userId", UserId);
	    params.put("token_id", TokenId);
	    params.put("title", title);
	    params.put("content", content);
        Log.e("lorlebex", BASE_URL + url);
		client.post(BASE_URL + url, params, responseHandler);
	}
}

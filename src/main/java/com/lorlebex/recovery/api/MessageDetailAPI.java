/*
 * Posts the session token and a message id to the message-detail endpoint and leaves the JSON
 * reply to the caller's handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

public class MessageDetailAPI extends BaseAPI {
	
	private static String url = "/mobile/news/detail";//获取消息详情

	public static void getMessageDetail(String token_id,String newsId,HttpResponseHandler httpRH)
	{
		RequestParams params = new RequestParams();
		params.put("token_id", token_id);
		params.put("newsId", newsId);
		Log.e("kecai", BASE_URL+url+ "?" + params.toString());
		client.post(BASE_URL+url, params, httpRH);
	}

}

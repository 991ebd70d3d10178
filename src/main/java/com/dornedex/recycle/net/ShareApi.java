/*
 * Requests the share link, title, description and image for one user by posting the token under
 * token_id to the share info path. The result goes only to the caller's handler.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 分享 */
public class ShareApi extends BaseAPI {
	private static String url = "/mobile/v2/share/info";

	/**
	 * 分享的链接、标题、描述和图片
	 * @param tokenId 用户token
	 */
	public static void getShareInfo(String tokenId, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		Log.e("lorlebex", "url = " + BASE_URL + url);
		client.post(BASE_URL + url, params, handler);
	}
}

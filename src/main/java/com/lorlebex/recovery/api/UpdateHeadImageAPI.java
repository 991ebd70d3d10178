/*
 * Uploads a profile image: token, user id and image file go as one form to the edit-image path
 * under BASE_URL; the reply goes to the handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/** @category 更新用户个人头像 */
public class UpdateHeadImageAPI extends BaseAPI {
	private static String url = "/mobile/editImg";
	private static String newUrl = "http://203.0.113.10/mobile/editImg";

	/**
	 * @param token_id
	 *            用户token
	 * @param userId
	 *            用户id
	 * @param file
	 *            头像图片文件
	 * @param handler
	 *            回调接口
	 * @throws FileNotFoundException
	 */
	public static void updateHeadImage(String token_id, String userId,
			File file, HttpResponseHandler handler)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("token_id", token_id);
		params.put("userId", userId);
		// RequestParams.put with a File throws FileNotFoundException when the file is absent, so
		// that error surfaces here before any request is sent.
		params.put("imgFile", file);
		Log.e("kecai", BASE_URL + url);
		client.post(BASE_URL + url, params, handler);
	}

}

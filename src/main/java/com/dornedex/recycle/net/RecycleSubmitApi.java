/*
 * Uploads a collector application as a multipart POST with area, type id and three image files:
 * the ID card front, its back and a portrait.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

/** @category 提交收购者采集信息 */
public class RecycleSubmitApi extends BaseAPI {
	private static String url = "/mobile/v2/recycler/submit";

	/**
	 * @param userId 用户id
	 * @param recycleArea 所在区域
	 * @param frontFile 身份证正面
	 * @param backFile 身份证反面
	 * @param recycleTypeId 收购者类型
	 * @param headerFile 头像
	 * @throws FileNotFoundException
	 */
	public static void submit(String userId, String recycleArea, File frontFile, File backFile,
			String recycleTypeId, File headerFile, HttpResponseHandler handler) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("recycleArea", recycleArea);
		params.put("recycleTypeId", recycleTypeId);
		// RequestParams.put with a File throws FileNotFoundException when the file is missing,
		// which is why submit declares it; nothing is posted then.
		params.put("frontFile", frontFile);
		params.put("backFile", backFile);
		params.put("headerFile", headerFile);
		Log.e("lorlebex", "url = " + BASE_URL + url);
		client.post(BASE_URL + url, params, handler);
	}
}

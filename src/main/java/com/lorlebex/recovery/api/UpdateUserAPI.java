package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

/** @category 更新用户个人信息 */
public class UpdateUserAPI extends BaseAPI {
	private static String url = "/mobile/editUserinfo";
	private static String url_find = "/mobile/userInfo";

	/**
	 * @param tokend_id
	 *            用户token
	 * @param userId
	 *            用户id
	 * @param nickName
	 *            用户昵称
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param sex
	 *            性别M W
	 * @param addr
	 *            地址 address
	 * @param areaId
	 *            区域id areaId
	 */
	public static void updateUserInfo(String tokend_id, String userId,
			String nickName, String longitude, String latitude, String sex,
			String addr, String areaId, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The key is sent as tokend_id, not the token_id the other calls use, so keep it as
		// spelled.
		params.put("tokend_id", tokend_id);
		params.put("userId", userId);
		params.put("nickName", nickName);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("sex", sex);
		// The addr argument goes under the key address.
		params.put("address", addr);
		params.put("areaId", areaId);
		Log.e("lorlebex", "修改url = " + BASE_URL + url);
		client.post(BASE_URL + url, params, handler);
	}

	/**
	 * Reads the user's profile using the same token key and user id as the update call, on a
	 * different path.
	 */
	public static void findUserInfo(String tokend_id, String userId,
			HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tokend_id", tokend_id);
		params.put("userId", userId);
		Log.e("lorlebex", "url = " + BASE_URL + url_find);
		client.post(BASE_URL + url_find, params, handler);
	}
}

/*
 * Groups three posts that identify the user by id and token: auto login with a saved token,
 * location updates and profile edits. Each builds a RequestParams, logs the full url and posts
 * through BaseAPI's shared client. Replies reach the given handler.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 自动登录、更新位置、更新用户信息 */
public class LoginApi extends BaseAPI {
	private static String url_login = "/mobile/autoLogin";
	private static String url_location = "/mobile/updateAddress";
	private static String url_edit = "/mobile/editUserinfo";

	/**
	 * 用保存的token重新登录
	 * @param userId 用户id
	 * @param tokenId 用户token
	 * @param deviceInfo 设备信息
	 */
	public static void login(String userId, String tokenId, String deviceInfo, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token_id", tokenId);
		// deviceInfo is passed through as given, with no formatting here.
		params.put("deviceInfo", deviceInfo);
		Log.e("lorlebex", "url = " + BASE_URL + url_login);
		client.post(BASE_URL + url_login, params, handler);
	}

	/**
	 * @param userId 用户id
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param address 地址
	 * @param tokenId 用户token
	 */
	public static void updateLocation(String userId, String latitude, String longitude, String address,
			String tokenId, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// Latitude and longitude are passed as strings, so their format is set by the caller.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("address", address);
		params.put("token_id", tokenId);
		Log.e("lorlebex", "url = " + BASE_URL + url_location);
		client.post(BASE_URL + url_location, params, handler);
	}

	/**
	 * @param tokenId 用户token
	 * @param userId 用户id
	 * @param nickName 用户昵称
	 * @param sex 性别
	 * @param address 地址
	 * @param deviceToken 推送设备号
	 */
	public static void updateUserInfo(String tokenId, String userId, String nickName, String sex,
			String address, String deviceToken, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// 此接口的token字段为tokend_id
		params.put("tokend_id", tokenId);
		params.put("userId", userId);
		params.put("nickName", nickName);
		// sex is sent as a string in whatever code the caller uses.
		params.put("sex", sex);
		params.put("address", address);
		params.put("deviceToken", deviceToken);
		Log.e("lorlebex", "修改url = " + BASE_URL + url_edit);
		client.post(BASE_URL + url_edit, params, handler);
	}
}

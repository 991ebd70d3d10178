/*
 * Sends the code-login and password-reset requests. Each is a POST carrying the phone number and a
 * fixed source of "android", made through BaseAPI's shared client; replies go to the handler.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 验证码登录、重置密码 */
public class AccountApi extends BaseAPI {
	private static String url_code_login = "/mobile/loginByCode";
	private static String url_reset_pwd = "/mobile/resetPassword";

	/**
	 * 手机验证码登录
	 * @param loginType 登录类型
	 * @param phone 手机号
	 * @param code 验证码
	 */
	public static void loginByCode(String loginType, String phone, String code, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("loginType", loginType);
		params.put("phone", phone);
		// The code is sent under the key validateCode, not "code".
		params.put("validateCode", code);
		params.put("source", "android");
		Log.e("lorlebex", "url = " + BASE_URL + url_code_login);
		client.post(BASE_URL + url_code_login, params, handler);
	}

	/**
	 * 验证手机号后设置新密码并登录
	 * @param modifyType 修改类型
	 * @param phone 手机号
	 * @param password 新密码
	 */
	public static void updatePassword(String modifyType, String phone, String password, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("modifyType", modifyType);
		params.put("phone", phone);
		// The new password is sent as passed in; this method makes no check of it.
		params.put("password", password);
		params.put("source", "android");
		Log.e("lorlebex", "url = " + BASE_URL + url_reset_pwd);
		client.post(BASE_URL + url_reset_pwd, params, handler);
	}
}

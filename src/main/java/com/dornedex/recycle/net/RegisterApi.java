/*
 * Builds three requests: registering an account, binding a third-party login (openId, nickname,
 * avatar, sex) to a phone account, and fetching the invite page text. Each one copies its
 * arguments into RequestParams under the server's field names, logs the full URL and posts through
 * the inherited client. The response goes only to the caller's handler, and nothing is stored
 * between calls.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 注册、邀请 */
public class RegisterApi extends BaseAPI {
	private static String url_invite_text = "/mobile/v2/share/inviteText";
	private static String url_register = "/mobile/register";
	private static String url_bind = "/mobile/bindWeixin";

	/**
	 * @param accountType 账号类型
	 * @param phone 手机号
	 * @param code 验证码
	 * @param pwd 密码
	 * @param realName 真实姓名
	 * @param idcard 身份证
	 * @param type 注册类型
	 * @param lat 纬度
	 * @param lng 经度
	 * @param address 地址
	 * @param inviteCode 邀请码
	 */
	public static void register(String accountType, String phone, String code, String pwd, String realName,
			String idcard, String type, String lat, String lng, String address, String inviteCode,
			HttpResponseHandler handler) {
		// Several keys differ from the argument names: code is sent as validateCode, pwd as
		// password, idcard as idCard and type as userType. The server receives the keys, not the
		// Java names.
		RequestParams params = new RequestParams();
		params.put("accountType", accountType);
		params.put("phone", phone);
		params.put("validateCode", code);
		params.put("password", pwd);
		params.put("realName", realName);
		params.put("idCard", idcard);
		params.put("userType", type);
		params.put("latitude", lat);
		params.put("longitude", lng);
		params.put("address", address);
		params.put("inviteCode", inviteCode);
		Log.e("lorlebex", "url = " + BASE_URL + url_register);
		client.post(BASE_URL + url_register, params, handler);
	}

	/**
	 * 微信账号绑定手机号账号
	 * @param phone 手机号
	 * @param password 密码
	 * @param deviceToken 推送设备号
	 * @param source 来源
	 * @param openId 微信用户唯一ID
	 * @param nickName 微信昵称
	 * @param imgPath 微信头像地址
	 * @param sex 性别
	 */
	public static void bindAccount(String phone, String password, String deviceToken, String source, String openId,
			String nickName, String imgPath, String sex, HttpResponseHandler handler) {
		// Sends the phone credentials, the push device token and the profile fields exactly as
		// given, each as a string.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("deviceToken", deviceToken);
		params.put("source", source);
		params.put("openId", openId);
		params.put("nickName", nickName);
		params.put("imgPath", imgPath);
		params.put("sex", sex);
		Log.e("lorlebex", "url = " + BASE_URL + url_bind);
		client.post(BASE_URL + url_bind, params, handler);
	}

	/**
	 * 邀请好友页的标题和内容
	 */
	public static void getInviteText(HttpResponseHandler handler) {
		Log.e("lorlebex", "url = " + BASE_URL + url_invite_text);
		// The request carries no parameters, so the reply depends only on the server.
		client.post(BASE_URL + url_invite_text, new RequestParams(), handler);
	}
}

package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;

/** @category 注册 */
public class UserRegisterAPI extends BaseAPI {
	private static String url = "/mobile/register";
	private static String urlinfo = "/mobile/appInfo/registerInfo";

	/**
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证码
	 * @param pwd
	 *            密码
	 * @param realName
	 *            真实姓名
	 * @param idcard
	 *            身份证
	 * @param type
	 *            注册类型
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param handler
	 *            回调接口
	 */
	public static void register(String phone, String code, String pwd,
			String realName, String idcard, String type, String lat,
			String lng, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("validateCode", code);
		params.put("password", pwd);
		params.put("realName", realName);
		params.put("idCard", idcard);
		params.put("userType", type);
		params.put("latitude", lat);
		params.put("longitude", lng);
		// Unlike the other calls, nothing is logged here.
		client.post(BASE_URL + url, params, handler);
	}

	/**
	 * Fetches the registration info with an empty form, so it needs no login data.
	 */
	public static void getRegisterInfo(HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		client.post(BASE_URL + urlinfo, params, handler);
	}

}

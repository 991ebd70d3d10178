/*
 * Three form posts under BASE_URL: one sends a phone number to the get-code path, one sends it to
 * the send-code path used for the password flow, and one posts no fields to fetch validate-time
 * data; each reply goes to the caller's handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

/** @category 获取验证码 */
public class VialidateCodeAPI extends BaseAPI {
	private static String url = "/mobile/getVialidateCode";
	private static String urlForPwd = "/mobile/sendVialidateCode";
	private static String urlFindTime = "/mobile/findValidateTime";

	public static void getVialidateCode(String phone, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		client.post(BASE_URL + url, params, handler);
	}
	public static void getVialidateCodeByForPwd(String phone, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		client.post(BASE_URL + urlForPwd, params, handler);
	}
	/**
	 * Sends an empty form, so this call depends on no caller input.
	 */
	public static void getVialidateTime(HttpResponseHandler handler) {
		RequestParams params = new RequestParams();

		Log.e("lorlebex", BASE_URL + urlFindTime + "?" + params.toString());
		client.post(BASE_URL + urlFindTime, params, handler);
	}
}

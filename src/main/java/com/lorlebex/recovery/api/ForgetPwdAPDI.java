/*
 * Posts the phone number, validation code and new password as form fields to the forget-password
 * endpoint; the response goes to the caller's handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;

/**
 * @ClassName: ForgetPwdAPDI
 **/
public class ForgetPwdAPDI extends BaseAPI {
	private static String url = "/mobile/forgetPassword";
	

	public static void forgetPwd(String phone, String code, String pwd,
			HttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("validateCode", code);
		params.put("password", pwd);
		client.post(BASE_URL + url, params, responseHandler);
	}

}

/*
 * Posts a password change, sending the session token, phone, old password and new password
 * together in one form.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class PwdUpdateAPI extends BaseAPI {
	private static String url = "/mobile/editPassword";
	public static void pwdUpdate(String tokend_id,String phone,String oldPassword,String newPassword,HttpResponseHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("token_id", tokend_id);
		params.put("phone", phone);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		// Only the URL is logged here, not the form, unlike most calls in this package.
		Log.e("", "url = " + BASE_URL + url);
		client.post(BASE_URL+url,params,httpRH);
	}
}

/*
 * Builds and posts the registration and login forms. Each method fills a RequestParams with the
 * caller's fields and passes it, with the caller's HttpResponseHandler, to the inherited client.
 * That handler then parses the reply. Login also needs the handler's Context, because it may ask
 * UmengRegistrar for a push registration id when no token is cached under the deviceToken
 * preference.
 */
package com.lorlebex.recovery.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import android.util.Log;
import com.dornedex.recycle.util.PrefsUtil;
import com.umeng.message.UmengRegistrar;

public class HttpDealPI extends BaseAPI 
{
	private static String url = "/mobile/register";

	/**
	 * Every argument is sent as given under the server's field names, and no value is checked, so
	 * empty strings go through unchanged.
	 */
	public static void register(String phone,String code,String pwd,String realName,String idcard,
			String type,String lat,String lng, HttpResponseHandler responseHandler)
	{
	    RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("validateCode", code);
		params.put("password", pwd);
		params.put("realName", realName);
		params.put("idCard", idcard);
		params.put("userType", type);
		params.put("latitude", lat);
		params.put("longitude", lng);
		client.post(BASE_URL + url, params, responseHandler);
	}

	private static final String LOGIN_URL = "/mobile/login";
	public static void login(String phone,String pwd, HttpResponseHandler responseHandler)
	{
		// Reuses the token cached in preferences. Only when it is empty does login fetch one and
		// store it, so once a non-empty id is saved, later logins skip the lookup.
		String deviceToken = PrefsUtil.getString("deviceToken", null);
		if(TextUtils.isEmpty(deviceToken)){
			deviceToken = UmengRegistrar.getRegistrationId(responseHandler.getContext());
			PrefsUtil.putString("deviceToken", deviceToken);
 
		}
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("source", "android");
		// If the fetch above still gave an empty id, the registrar is asked once more while the
		// form is filled.
		params.put("deviceToken", TextUtils.isEmpty(deviceToken)?UmengRegistrar.getRegistrationId(responseHandler.getContext()):deviceToken);
		Log.e("lorlebex", BASE_URL + LOGIN_URL);
		if(TextUtils.isEmpty(deviceToken)){
			deviceToken = UmengRegistrar.getRegistrationId(responseHandler.getContext());
		}
		Log.e("kecai", deviceToken);
		client.post(BASE_URL + LOGIN_URL, params, responseHandler);
	}
}

/*
 * Submits a recovery order with an optional audio recording, and has a second call for the
 * material types. The submit form carries the type, position, address, category, apm_time value,
 * text and user id. A given recording goes out as a file field. The reply of each call goes to the
 * caller's handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class RecoverSSAPI extends BaseAPI {
	private static String url = "/mobile/orderForm/submit";
	private static String typeUrl = "/mobile/orderForm/getMatType";
	
	public static void sendSSRecoveryInfo(String userId,String type,String token_id,String lat,
			String lng,String addr,String cat,String time,File audios,String content,HttpResponseHandler httpRH) throws FileNotFoundException
	{
		RequestParams params = new RequestParams();
		params.put("re_type", type);
		params.put("token_id", token_id);
		params.put("latitude", lat);
		params.put("longitude", lng);
		params.put("address", addr);
		params.put("mat_type", cat);
		params.put("apm_time", time);
		params.put("content", content);
		params.put("userId", userId);
		// The record field is always present: it holds the file when audios is set and an empty
		// string otherwise.
		if(audios!=null){
			params.put("record", audios);
		}else if(audios==null){
			params.put("record","");
		}
		Log.e("", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL+url, params, httpRH);
	}
	
	/**
	 * Posts an empty form to the getMatType path.
	 */
	public static void getCategoryTyle(HttpResponseHandler httpRH){
		RequestParams params = new RequestParams();
		client.post(BASE_URL+typeUrl, params, httpRH);
	}
}

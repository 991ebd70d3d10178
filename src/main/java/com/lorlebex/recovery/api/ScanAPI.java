/*
 * Handles a two-step card scan. getScanValue looks up a card for two users, and sureBtnHttp then
 * posts to the appAddIntegral path. Each step sends the session token and passes the reply to the
 * caller's handler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class ScanAPI extends BaseAPI {
	private static String url = "/mobile/findByCardAndUserId";
	private static String urlSure = "/mobile/appAddIntegral";
	
	/**
	 * Sends the card number together with both userId and sUserId.
	 */
	public static void getScanValue(String tokenId,String integralCard,String userId,
			String sUserId,HttpResponseHandler httpRH)
	{
		RequestParams params  = new RequestParams();
		params.put("token_id", tokenId);
		params.put("integralCard", integralCard);
		params.put("userId", userId);
		params.put("sUserId", sUserId);
		Log.e("kecai", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL+url,params , httpRH);
	}
	/**
	 * The confirmation carries cUserId and a types value alongside the token, user id and card
	 * number.
	 */
	public static void sureBtnHttp(String cUserId,String tokenId,String types,String userId,String integralCard,HttpResponseHandler httpRH){
		RequestParams params = new RequestParams();
		params.put("cUserId", cUserId);
		params.put("token_id", tokenId);
		params.put("types", types);
		params.put("userId", userId);
		params.put("integralCard", integralCard);
		Log.e("kecai", "url = " + BASE_URL + urlSure + "?" + params.toString());
		client.post(BASE_URL+urlSure, params, httpRH);
	}

}

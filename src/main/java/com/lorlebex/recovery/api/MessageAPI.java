/*
 * Wraps four message endpoints: a paged list, an unread count, marking one message read and
 * deleting one. Each call first gets a device token through getToken and sends it along with the
 * user's ids. getToken reads the deviceToken preference and falls back to UmengRegistrar, which is
 * why the handler's Context is needed. The list call takes a paging handler and the others take
 * the plain JSON handler.
 */
package com.lorlebex.recovery.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.dornedex.recycle.util.PrefsUtil;
import com.umeng.message.UmengRegistrar;

public class MessageAPI extends BaseAPI {

	private static String url = "/mobile/news/list";//获取消息列表
	private static String urlalter = "/mobile/news/readNews";//修改消息状态
	private static String urlcount = "/mobile/news/noReadNews";//获取未读消息数
	private static String urlDelete = "/mobile/news/deleteNews";//删除消息
	
	/**
	 * PageNo is forwarded as text without change, and pageSize is fixed at 7 rows per request.
	 */
	public static void getMessage(String tokenId,String id,String PageNo,HttpResponsePagingHandler httpRH)
	{
		String deviceToken = getToken(httpRH.getContext());
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", id);
		params.put("pageNo", PageNo);
		// If getToken still returned empty, the registrar is asked again here before the field is
		// filled.
		params.put("deviceToken",TextUtils.isEmpty(deviceToken)?UmengRegistrar.getRegistrationId(httpRH.getContext()):deviceToken);
		params.put("pageSize", "7");
		Log.e("lorlebex", "url = " + BASE_URL + url + "?" + params.toString());
		client.post(BASE_URL+url,params, httpRH);
	}
	public static void getMessageCount(String token,String id,HttpResponseHandler httpRH)
	{
		String deviceToken = getToken(httpRH.getContext());
		RequestParams params = new RequestParams();
		params.put("token_id", token);
		params.put("userId", id);
		params.put("deviceToken", TextUtils.isEmpty(deviceToken)?UmengRegistrar.getRegistrationId(httpRH.getContext()):deviceToken);
		Log.e("kecai", "url = " + BASE_URL + urlcount + "?" + params.toString());
		
		client.post(BASE_URL+urlcount, params, httpRH);
	}
	
	/**
	 * Unlike the other calls here, this one sends no token_id, only the device token and the two
	 * ids.
	 */
	public static void alterMessageState(String id,String newId,HttpResponseHandler httpRH)
	{
		String deviceToken = getToken(httpRH.getContext());
		RequestParams params =  new RequestParams();
		params.put("deviceToken", TextUtils.isEmpty(deviceToken)?UmengRegistrar.getRegistrationId(httpRH.getContext()):deviceToken);
		params.put("userId", id);
		params.put("newsId", newId);
		Log.e("lorlebex", "url = " + BASE_URL + urlalter + "?" + params.toString());
		client.post(BASE_URL+urlalter, params, httpRH);
	}
	
	public static void deleteMessage(String token,String userId,String newsId,HttpResponseHandler httpRH)
	{
		String deviceToken = getToken(httpRH.getContext());
		RequestParams params =  new RequestParams();
		params.put("deviceToken", TextUtils.isEmpty(deviceToken)?UmengRegistrar.getRegistrationId(httpRH.getContext()):deviceToken);
		params.put("token_id", token);
		params.put("userId", userId);
		params.put("newsId", newsId);
		Log.e("lorlebex", "url = " + BASE_URL + urlDelete + "?" + params.toString());
		client.post(BASE_URL+urlDelete, params, httpRH);
	}
	
	/**
	 * Returns the cached token, or fetches one and caches it. An empty fetch result is stored too,
	 * so the next call sees an empty value and fetches again. HttpDealPI.login repeats this same
	 * caching inline.
	 */
	public static String getToken(Context context){
		String deviceToken = PrefsUtil.getString("deviceToken", null);
		if(TextUtils.isEmpty(deviceToken)){
			deviceToken = UmengRegistrar.getRegistrationId(context);
			PrefsUtil.putString("deviceToken", deviceToken);
 
		}
		return deviceToken;
	}
}

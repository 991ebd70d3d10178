/*
 * Covers the QR code flows: a user binding a sticker code to their account, a collector finding a
 * user by code or points card, and reading that user's points. The lookup and points calls take
 * both code and integralCard, so the caller fills in whichever was scanned.
 */
package com.dornedex.recycle.net;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

/** @category 扫码：绑定贴纸码、积分卡查找用户、用户积分信息 */
public class RecycleScanApi extends BaseAPI {
	private static String url_bind_code = "/mobile/v2/user/bindCode";
	private static String url_scan_user = "/mobile/v2/recycle/scanUser";
	private static String url_point_info = "/mobile/v2/recycle/pointInfo";

	/**
	 * 用户扫贴纸二维码绑定账号
	 * @param tokenId 用户token
	 * @param userId 用户id
	 * @param code 二维码中的newCode
	 */
	public static void bindCode(String tokenId, String userId, String code, HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", userId);
		// The newCode value read from the scanned sticker.
		params.put("code", code);
		Log.e("lorlebex", "url = " + BASE_URL + url_bind_code);
		client.post(BASE_URL + url_bind_code, params, handler);
	}

	/**
	 * 回收员扫二维码或积分卡，查找对应的用户
	 * @param tokenId 回收员token
	 * @param origin 来源
	 * @param code 二维码中的newCode
	 * @param integralCard 积分卡号
	 */
	public static void bindIntegralCard(String tokenId, String origin, String code, String integralCard,
			HttpResponseHandler handler) {
		// Posts to the scanUser endpoint to find the user behind the scanned code or card.
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("origin", origin);
		params.put("code", code);
		params.put("integralCard", integralCard);
		Log.e("lorlebex", "url = " + BASE_URL + url_scan_user);
		client.post(BASE_URL + url_scan_user, params, handler);
	}

	/**
	 * 被扫用户的积分信息
	 * @param userId 被扫用户id
	 * @param tokenId 回收员token
	 * @param code 二维码中的newCode
	 * @param integralCard 积分卡号
	 */
	public static void getPointInfo(String userId, String tokenId, String code, String integralCard,
			HttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// userId is the scanned user's id while token_id is the collector's, so this call carries
		// two identities.
		params.put("userId", userId);
		params.put("token_id", tokenId);
		params.put("code", code);
		params.put("integralCard", integralCard);
		Log.e("lorlebex", "url = " + BASE_URL + url_point_info);
		client.post(BASE_URL + url_point_info, params, handler);
	}
}

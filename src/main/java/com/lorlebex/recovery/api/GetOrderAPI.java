/*
 * Wraps the order endpoints as static calls that each post form fields through BaseAPI's client,
 * logging the URL first. The two listings, pending orders and already taken orders, send the same
 * location, radius and paging fields with a fixed page size. Grabbing, confirming and ignoring an
 * order each identify it by orderId.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

/**
 * @ClassName: GetOrderAPI
 **/
public class GetOrderAPI extends BaseAPI {

	private static String urlNot = "/mobile/orderForm/orderList";
	private static String urlYes = "/mobile/orderForm/alreadyOrderList";
	// 接单
	private static String urlGetOrder = "/mobile/grabSingle";
	// 确认接单
	private static String urlSureGetOrder = "/mobile/orderForm/confirmReceipt";
	//获取取消
	private static String urlCancertOrder = "/mobile/orderForm/ignoreOrder";
	/**
	 * Six orders per page in both listings; callers choose only pageNo.
	 */
	private static final String pageSize="6";

	/**
	 * Pending listing: longitude, latitude and radius are sent as the caller's strings, unchecked.
	 */
	public static void GetOrder(String tokenId, String userId, String longitude,
			String latitude, String radius, String pageNo,
			HttpResponsePagingHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", userId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("radius", radius);
		params.put("pageNo", pageNo);
		params.put("pageSize",pageSize);
		Log.e("lorlebex", BASE_URL + urlNot);
		client.post(BASE_URL + urlNot, params, responseHandler);
	}

	/**
	 * Same fields as GetOrder, sent to the already-taken list.
	 */
	public static void getAreadyOrder(String tokenId, String userId,
			String longitude, String latitude, String radius, String pageNo,
			HttpResponsePagingHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", userId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("radius", radius);
		params.put("pageNo", pageNo);
		params.put("pageSize",pageSize);
		Log.e("lorlebex", BASE_URL + urlYes);
		client.post(BASE_URL + urlYes, params, responseHandler);
	}

	/**
	 * Posts userId and orderId with the token to the grab endpoint.
	 */
	public static void GetOrderAgain(String tokenId, String userId,
			String orderId, HttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", userId);
		params.put("orderId", orderId);
		Log.e("lorlebex", BASE_URL + urlGetOrder);
		client.post(BASE_URL + urlGetOrder, params, responseHandler);
	}

	/**
	 * lat is sent as latitude and lng as longitude; no user id is sent, only the token.
	 */
	public static void sureHaveOrder(String tokenId, String orderId,
			String lat, String lng, HttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("orderId", orderId);
		params.put("latitude", lat);
		params.put("longitude", lng);
		Log.e("lorlebex", BASE_URL + urlSureGetOrder);
		client.post(BASE_URL + urlSureGetOrder, params, responseHandler);

	}
	/**
	 * Sends the same three fields as GetOrderAgain, but to the ignore endpoint.
	 */
	public static void ignoreOrder(String tokenId,String userId,
			String orderId, HttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("orderId", orderId);
		params.put("userId", userId);
		Log.e("lorlebex", BASE_URL + urlCancertOrder);
		client.post(BASE_URL + urlCancertOrder, params, responseHandler);
	}

}

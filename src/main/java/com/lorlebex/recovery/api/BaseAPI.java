/*
 * Holds the base address and the one AsyncHttpClient shared by every API class, so a timeout set
 * through setTimeOut applies to all later requests.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 接口基类
 *
 */
public class BaseAPI {
	/**
	 * Public and not final, so changing it sends every request built after the change to the new
	 * address.
	 */
	public static String BASE_URL= "https://wx.recovery.example";
    protected static AsyncHttpClient client = new AsyncHttpClient();


	/**
     * 设置超时时间
     * @param timeOut
     */
    protected static void setTimeOut(int timeOut) {
    	client.setTimeout(timeOut);
    }

	/**
	 * 用共用的client向BASE_URL下的url发POST请求
	 */
	public static void post(String url, RequestParams params, HttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}

}

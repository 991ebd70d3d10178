package com.lorlebex.recovery.api;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 接口基类
 *
 */
public class BaseAPI {
	public static String BASE_URL= "http://wx.recovery.example";
    protected static AsyncHttpClient client = new AsyncHttpClient();


	/**
     * 设置超时时间
     * @param timeOut
     */
    protected static void setTimeOut(int timeOut) {
    	client.setTimeout(timeOut);
    }

}

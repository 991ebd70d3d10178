/*
 * Holds the userList path; getRecoverManList takes a phone, code and handler but sends no request.
 */
package com.lorlebex.recovery.api;

public class RecoverManMain extends BaseAPI
{
private static String url = "/mobile/userList";
	//回收人列表
	public static void getRecoverManList(String phone, String code, HttpResponseHandler responseHandler)
	{
	}
}

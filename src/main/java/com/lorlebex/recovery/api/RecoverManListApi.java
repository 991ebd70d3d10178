/*
 * Holds the userList path; getRecoverListNearBy takes no arguments and sends no request.
 */
package com.lorlebex.recovery.api;

public class RecoverManListApi extends BaseAPI
{
	private static String url = "/mobile/userList";
	//附近回收人列表
	public static void getRecoverListNearBy()
	{
		
	}
	
}

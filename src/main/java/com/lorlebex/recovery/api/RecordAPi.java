/*
 * Uploads an audio file as a multipart field and downloads audio bytes, both against the same
 * getVialidateCode path.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class RecordAPi extends BaseAPI
{
	private static String url = "/mobile/getVialidateCode";

	//上传音频文件
	public static void uplodeRecord(File file, HttpResponseHandler responseHandler) throws FileNotFoundException
	{
		RequestParams params = new RequestParams();
		// Putting a File into the form throws FileNotFoundException when the file is missing,
		// which is why the method declares it.
		params.put("record_file", file);
		client.post(BASE_URL + url, params, responseHandler);
	}
	//下载音频文件
	public static void downloadRecord(BinaryHttpResponseHandler responseHandler)
	{
		// No form is sent, and the binary handler receives the raw response bytes rather than
		// parsed JSON.
		client.post(BASE_URL+ url, responseHandler);
	}
	
	
}

/*
 * Extends the JSON handler for list endpoints by adding a has-next-page flag to the callback.
 * onSuccess is replaced rather than extended, so only doSuccess(boolean, boolean, String) is
 * reached from it, and the two-argument form gets an empty body here. Successes and rejections
 * take the flag from pageNo and countNo, while transport failures take it from pageNum and
 * totalPage.
 */
package com.lorlebex.recovery.api;

import android.annotation.SuppressLint;
import android.content.Context;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpResponsePagingHandler extends HttpResponseHandler
{

	@SuppressLint("ShowToast")
	public HttpResponsePagingHandler(Context cxt, boolean isShow)
	{
		// Always passes false for the dialog flag, whatever isShow is. No toast is built, so both
		// toast branches in this class are skipped.
		super(cxt,false);
	}
	
	public HttpResponsePagingHandler(Context cxt)
	{
		this(cxt, true);
	}
	
	@Override
	public void onSuccess(int statusCode, String content) 
	{
		Log.e(getClass().getSimpleName(), "content = " + content);
		boolean isSuccess = false;
		String data = null;
		boolean isHasNext = false;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			if((jsonObject.has(resultCodeKey)==true &&jsonObject.optInt(resultCodeKey) == resultCodeSuccess)||jsonObject.optBoolean(resultCodeKey)) {
				isSuccess = true;
				// Another page exists while pageNo is below countNo. pageNo 2 with countNo 5 gives
				// true, and 5 with 5 gives false. Missing fields read as 0 and 0, which gives
				// false.
				isHasNext = !(jsonObject.optInt("pageNo") >= jsonObject.optInt("countNo"));
				data = jsonObject.optString(targetDataKey);
				doSuccess(isSuccess, isHasNext, data);
			} else {
				data = content;
				// The flag is computed on a rejection too, from the same fields.
				isHasNext = !(jsonObject.optInt("pageNo") >= jsonObject.optInt("countNo"));
				doSuccess(isSuccess, isHasNext, data);
				if(isShowDialog) {
					toast.setText(jsonObject.optString("result"));
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public abstract void doSuccess(boolean isSuccess, boolean isHasNext, String content); 
	
	@Override
	public void doSuccess(boolean isSuccess, String json) 
	{
		
	}

	/**
	 * The failure path reads pageNum and totalPage instead. A null or non-JSON body is caught, and
	 * doSuccess still reports the failure, with no next page.
	 */
	@Override
	public void onFailure(Throwable error, String content) 
	{
		Log.e("", "content = " + content);
		boolean isSuccess = false;
		boolean isHasNext = false;;
		try {
			JSONObject jsonObject = new JSONObject(content);
			int pageNum = jsonObject.optInt("pageNum");
			int totalPage = jsonObject.optInt("totalPage");
			// pageNum 1 with totalPage 3 gives true. A body without these fields reads 0 and 0 and
			// gives false.
			isHasNext = pageNum < totalPage ?true:false;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		doSuccess(isSuccess, isHasNext, content);
		
		if(isShowDialog) {
			toast.setText("请求失败");
			toast.show();
		}
	}
}

/*
 * Parses the JSON replies of the API calls and turns them into a single doSuccess(boolean, String)
 * callback. The request layer calls onSuccess or onFailure and then onFinish. The constructor
 * parks the handler in a static set and onFinish takes it out, so the handler stays reachable
 * while its request runs. A reply counts as a success by its common_return field; a success passes
 * only the return_info part, while a rejection or transport failure passes the whole body.
 */
package com.lorlebex.recovery.api;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class HttpResponseHandler extends AsyncHttpResponseHandler
{
	protected boolean isShowDialog;
	protected Toast toast;
	protected Context context;
	protected ProgressDialog mProgDialog;
	/**
	 * These are the reply keys and codes that onSuccess checks, and the paging subclass reads the
	 * same keys.
	 */
	protected final String resultCodeKey = "common_return";
	protected final String targetDataKey = "return_info";
	protected final int resultCodeSuccess = 1;
	protected final int resultCodeFailure = 0;
	/** 请求未结束的回调：loopj 只弱引用回调，不在这里持有会被回收，结果就收不到 */
	private static final Set<HttpResponseHandler> running = Collections.synchronizedSet(new HashSet<HttpResponseHandler>());
	
	@SuppressLint("ShowToast")
	protected HttpResponseHandler(Context cxt, boolean isShow)
	{
		context = cxt;
		isShowDialog = isShow;
		// The set holds this handler until onFinish removes it.
		running.add(this);
		if(isShow) {
			// The toast exists only when isShow is true, so every toast use below is guarded by
			// isShowDialog.
			toast = Toast.makeText(cxt, "", Toast.LENGTH_LONG);
		}
	}
	
	protected HttpResponseHandler(Context cxt)
	{
		this(cxt, true);
		context = cxt;
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onFinish() 
	{
		super.onFinish();
		running.remove(this);
		if(isShowDialog) {
		}
	}

	@Override
	public void onSuccess(int statusCode, String content) 
	{
		super.onSuccess(statusCode, content);
		Log.e("lorlebex", "========content = "+content);
		boolean isSuccess = false;
		String data = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			// {"common_return":1} passes by the int test and {"common_return":true} passes by
			// optBoolean. {"common_return":0} fails both tests and takes the rejection branch.
			if((jsonObject.has(resultCodeKey)==true&&jsonObject.optInt(resultCodeKey) == resultCodeSuccess)||jsonObject.optBoolean(resultCodeKey)) {
				isSuccess = true;
				// optString returns a nested object or array as its JSON text, and returns a
				// missing key as an empty string.
				data = jsonObject.optString(targetDataKey);
				doSuccess(isSuccess, data);
			} else {
				// On a rejection the subclass gets the whole body, so it can read any error field
				// itself.
				data = content;
				doSuccess(isSuccess, data);
				if(isShowDialog) {
					// Shows the raw common_return value, for example "0" for {"common_return":0}.
					toast.setText(jsonObject.optString(resultCodeKey));
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(Throwable error, String content) 
	{
		super.onFailure(error, content);
		boolean isSuccess = false;
        doSuccess(isSuccess, content);
        if(isShowDialog) {
			toast.setText("请求失败");
			toast.show();
		}
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public abstract void doSuccess(boolean isSuccess, String json); 
}

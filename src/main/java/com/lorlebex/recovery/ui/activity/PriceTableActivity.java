/*
 * Shows a price table that the server returns as HTML, rendered in a WebView. onCreate binds the
 * WebView before it starts the request, and the "content" field of the reply's first JSON array
 * element supplies the markup. The progress bar is hidden once the markup is loaded, or when the
 * request reports failure.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.PriceTableAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 价格表界面
 */
public class PriceTableActivity extends BaseActivity 
{
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_table);
		initTitleView(getWindow().getDecorView(),R.string.price,this);
		bactMainTv.setText(R.string.main_a_str);
		// Must run before getPriceTable, since the reply handler writes into webView.
		initView();
		getPriceTable();
		finishMySelf();
	}
	
	private void finishMySelf()
	{
		backll.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void getPriceTable()
	{
		PriceTableAPI.getPriceTable(UserInfoBean.getInstance().getTokenId(), new HttpResponseHandler(this,false) 
		{
			@Override
			public void doSuccess(boolean isSuccess, String json)
			{
				if (isSuccess)
				{
					JSONArray array;
					try
					{
						array = new JSONArray(json);
						JSONObject obj=array.getJSONObject(0);
						Log.e("lorlebex", obj.optString("content"));
						// Passing BASE_URL as the base lets relative links and resources in the
						// markup resolve against the API server; null leaves no history URL.
						webView.loadDataWithBaseURL(BaseAPI.BASE_URL,obj.optString("content"), "text/html", "UTF-8", null);
						 mProgressBar.setVisibility(View.GONE);
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}else{
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initView()
	{
		webView=(WebView)findViewById(R.id.price_table_webView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
	}
	
}

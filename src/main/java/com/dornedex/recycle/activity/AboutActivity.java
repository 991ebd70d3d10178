/*
 * Shows the app's about page: onCreate builds the views, then posts the stored token to the
 * about-us endpoint, and the handler renders the "content" HTML of the first JSON element in the
 * WebView. A failed request hides the content layout and shows the error layout instead. The back
 * button only finishes the activity.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private RelativeLayout errorLayout;
	private RelativeLayout contentLayout;

	private void initViews() {
		initTitleBar(getWindow().getDecorView(), R.string.more_set_about_soft, this);
		this.webView = ((WebView) findViewById(R.id.about_webView));
		this.errorLayout = ((RelativeLayout) findViewById(R.id.about_not_rl));
		this.contentLayout = ((RelativeLayout) findViewById(R.id.about_yes_rl));
		// This overrides the header text set by initTitleBar.
		headSaveView.setText(R.string.main_a_str);
	}
	
	private void initData() {
		requestAboutInfo();
	}
	
	  private void requestAboutInfo()
	  {
		HttpResponseHandler dataLoadContent = new HttpResponseHandler(this)
	   {
	     @Override
	     public void doSuccess(boolean success, String data)
	     {
	       // A false success flag swaps in the error layout, but a body that fails to parse is
	       // only logged, which leaves the content layout showing an empty WebView.
	       if (success) {
	         try
	         {
	           JSONArray jsonArray = new JSONArray(data);
	           // Only index 0 is read. An empty array makes getJSONObject throw, which lands in
	           // the catch below, and a missing "content" key gives an empty string from
	           // optString.
	           String content = jsonArray.getJSONObject(0).optString("content");
	           // Empty content leaves the WebView untouched. The base URL makes relative links and
	           // images in the HTML resolve against BaseAPI.BASE_URL.
	           if (!TextUtils.isEmpty(content))
	             AboutActivity.this.webView.loadDataWithBaseURL(BaseAPI.BASE_URL, content, "text/html", "UTF-8", null);
	         }
	         catch (JSONException e)
	         {
	           e.printStackTrace();
	         }
	       } else {
	         AboutActivity.this.errorLayout.setVisibility(View.VISIBLE);
	         AboutActivity.this.contentLayout.setVisibility(View.GONE);
	       }
	     }
	   };
	    RequestParams params = new RequestParams();
		String tokenId = UserInfoBean.getInstance().getTokenId();
		params.put("token_id", tokenId);
	    postRequest(params, "/mobile/appInfo/aboutUs", dataLoadContent);
	  }
	  
	private void bindClickListeners() {
		backButton.setOnClickListener(this);
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views, and initViews must run
		// before the request whose handler touches webView and the two layouts.
		setContentView(R.layout.about_main);
		initViews();
		initData();
		bindClickListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back layout's id is handled; any other click does nothing.
		case R.id.head_come_back_ll:
			finish();
			break;
		}
	}
	

}

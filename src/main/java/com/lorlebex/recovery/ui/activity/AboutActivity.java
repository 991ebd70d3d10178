/*
 * Shows an "about" page whose HTML body comes from the server. onCreate inflates the layout, sets
 * up the shared title bar, looks up the views and then asks AboutAPI for the content using the
 * user's token. On success the "content" string of the first array element is rendered in the
 * WebView, and the placeholder layout is swapped for it. The back control just finishes the
 * activity.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.AboutAPI;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity{
	private WebView  webview;
	private RelativeLayout noRl,yesRl;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.about_main);
		initTitleView(getWindow().getDecorView(),R.string.more_set_about_soft,this);
		bactMainTv.setText(R.string.main_a_str);
		// initView has to run before getValues so that the response callback finds webview, noRl
		// and yesRl already assigned.
		initView();
		getValues();
		// The progress bar is hidden right away, not when the request made in getValues completes.
		mProgressBar.setVisibility(View.GONE);
		finishMySelf();
		
	}

	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getValues() {
		AboutAPI.aboutSoft(UserInfoBean.getInstance().getTokenId(), new HttpResponseHandler(this){
			@Override
			public void doSuccess(boolean isSuccess,String json) {
				if(isSuccess){
					try {
						// An empty array makes getJSONObject(0) throw, and the catch leaves the
						// placeholder layout showing; a missing or empty "content" field also
						// leaves the layout unchanged.
						JSONArray array=new JSONArray(json);
						JSONObject object=array.getJSONObject(0);
						String str=object.optString("content");
						if(!TextUtils.isEmpty(str)){
							noRl.setVisibility(View.GONE);
							yesRl.setVisibility(View.VISIBLE);
							// The API base URL serves as the document base, so relative links and
							// images in the HTML resolve against the server.
							webview.loadDataWithBaseURL(BaseAPI.BASE_URL, str, "text/html", "UTF-8", null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	private void initView() {
		webview=(WebView)findViewById(R.id.about_webView);
		noRl=(RelativeLayout)findViewById(R.id.about_not_rl);
		yesRl=(RelativeLayout)findViewById(R.id.about_yes_rl);
	}

}

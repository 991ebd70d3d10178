/*
 * Shows a price table page in a WebView for the device's current location. onCreate starts
 * location through the shared RecoveryApp client and registers a listener. The first fix calls
 * loadPriceTable, which requests the table for those coordinates with the user's token. A
 * successful response is rendered as HTML. A failed one is read as JSON and its message is shown
 * in a toast. onDestroy unregisters the listener from the client.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlebex.recovery.R;
import com.dornedex.recycle.RecoveryApp;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.PriceTableAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceTableActivity extends BaseActivity {

	RecoveryApp app = null;
	private WebView webView;
	/**
	 * Stays true until the first fix has been handled, so that later fixes from the still-running
	 * location client do not fetch and reload the page again.
	 */
	private boolean locationPending = true;
	private BDLocationListener locationListener;

	private void loadPriceTable(String lat, String lon) {
		PriceTableAPI.getPriceTable(lat, lon, UserInfoBean.getInstance().getTokenId(),
				new HttpResponseHandler(this, false) {

					@Override
					public void doSuccess(boolean ok, String data) {
						if (ok) {
							// Using BASE_URL as the base lets relative links and resources in the
							// returned HTML resolve against the server; the history URL is left
							// null.
							webView.loadDataWithBaseURL(BaseAPI.BASE_URL,
									data, "text/html", "UTF-8",null);
						}else{
							try {
								// On failure the body is expected to be a JSON object whose
								// "common_return" text is shown; optString gives an empty toast if
								// the key is absent, and a body that is not JSON is only printed.
								JSONObject jsonObject = new JSONObject(data);
								ToastUtil.getInstance(PriceTableActivity.this).showToast(
										Toast.LENGTH_LONG, jsonObject.optString("common_return"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void initLocation() {
		app = RecoveryApp.getInstance();
		app.startLocation();
		if (app.getLocationClient() != null) {
			app.getLocationClient()
					.registerLocationListener(
							locationListener = new BDLocationListener() {
								@Override
								public void onReceiveLocation(
										BDLocation location) {
									if (locationPending){
										// Coordinates become strings by concatenation with "", so
										// a latitude of 31.25 is sent as "31.25".
										loadPriceTable(location.getLatitude()
												+ "", location.getLongitude()
												+ "");
										locationPending = false;
									}
								}
			});
		}
	}

	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebView() {
		webView = (WebView) this.findViewById(R.id.price_table_webView);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_table);
		initTitleBar(getWindow().getDecorView(),
				R.string.price, PriceTableActivity.this);
		headSaveView.setText(R.string.main_a_str);
		initLocation();
		initWebView();
		setupBackButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// app is assigned in initLocation, so this relies on onCreate having run it; the same
		// client that received the listener is asked to drop it.
		if (app.getLocationClient() != null) {
			app.getLocationClient().unRegisterLocationListener(locationListener);
		}
	}
}

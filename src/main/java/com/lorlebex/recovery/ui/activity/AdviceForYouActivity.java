/*
 * Shows one of two HTML pages bundled in the app's assets in a WebView. The "service_flage" extra
 * chooses the page and the matching title. The value "1" selects the ys page; anything else,
 * including a missing extra, selects the falv page.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.ui.common.BaseActivity;

public class AdviceForYouActivity extends BaseActivity{
	private WebView webView;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.advice_for_you);
		webView=(WebView)findViewById(R.id.webview);
		String flage=getIntent().getStringExtra("service_flage");
		// Calling equals on the literal keeps a missing extra from throwing and sends that case to
		// the else branch.
		if("1".equals(flage)){
			initTitleView(getWindow().getDecorView(),R.string.more_servie_name_self_str,this);
			webView.loadUrl("file:///android_asset/html/ys_android.html");
		}else{
			initTitleView(getWindow().getDecorView(),R.string.more_falv_self,this);
			webView.loadUrl("file:///android_asset/html/falv_android.html");
		}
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
}

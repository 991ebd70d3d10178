/*
 * Shows a web page from the intent's "url" extra in a transparent WebView, with a progress dialog
 * shown until the page finishes loading. When the page starts loading a different, non-empty URL,
 * that URL is opened in BaseWebActivity and this screen closes. The page can call dismiss()
 * through the "androidObj" JavaScript bridge to close it.
 */
package com.dornedex.recycle.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.LogUtil;

public class PopupWindowActivity extends BaseActivity{

	private WebView webView;
	private String url;
	protected ProgressDialog loadingDialog;
	/**
	 * 加载详情等等
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_window);
		// Must run before loadPageUrl, since it creates the dialog and the WebView that loading
		// uses.
		initWebView();
		loadPageUrl();
		addJsInterface();
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		
		  @Override
		  public void onPageFinished(WebView view, String url) {
		   super.onPageFinished(view, url);
		   loadingDialog.dismiss();
		  }
		  @Override
		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
		   super.onPageStarted(view, url, favicon);
		   // The field url holds the first page set in loadPageUrl, so any navigation away from it
		   // opens a full web screen instead.
		   if (!PopupWindowActivity.this.url.equals(url) && !TextUtils.isEmpty(url)) {
		    Intent intent = new Intent (PopupWindowActivity.this,BaseWebActivity.class);
		    intent.putExtra("url", url);
		    startActivity(intent);
		    finish();
		   }
		  } 
		};
	
		@SuppressLint("JavascriptInterface")
		private void addJsInterface(){
			webView.addJavascriptInterface(this, "androidObj");
		}
		
		
		private void initWebView(){
		   loadingDialog = new ProgressDialog(this, 0);
		   loadingDialog.setMessage("正在请求，请稍候...");
		   loadingDialog.setCanceledOnTouchOutside(false);
		   loadingDialog.show();
		   webView = (WebView)findViewById(R.id.base_webview);
		   webView.getSettings().setSupportZoom(false);
		   webView.getSettings().setBuiltInZoomControls(false);
		   webView.getSettings().setJavaScriptEnabled(true);
		   webView.getSettings().setDomStorageEnabled(true);
		   webView.getSettings().setDefaultTextEncodingName("utf-8");
		   webView.getSettings().setLoadWithOverviewMode(true);
		   // Uses cached content when present and only goes to the network otherwise.
		   webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		   webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		   webView.getSettings().setLoadWithOverviewMode(true);
		   webView.setBackgroundColor(Color.TRANSPARENT);
		   webView.getBackground().setAlpha(0);
		   webView.setWebViewClient(webViewClient);
		}
		 @JavascriptInterface
		 public void dismiss(){
			 finish();
		 }
		 
	
	private void loadPageUrl() {
		url = getIntent().getStringExtra("url");
		LogUtil.info("PopupWindowActivity","------------>url="+url);
		webView.loadUrl(url);
	}
}

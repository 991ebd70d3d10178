/*
 * WebView with a thin progress bar on top and a chrome client that shows load progress, forwards
 * page titles and turns web file-chooser requests into a system content picker. Both chooser paths
 * store a single-Uri callback in AvatarStore.uploadCallback and start the picker with
 * REQUEST_FILE_CHOOSER. The host Activity's onActivityResult must pass the picked Uri, or null, to
 * that callback.
 */
package com.dornedex.recycle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.dornedex.recycle.util.AvatarStore;

/**
 * 顶部带加载进度条的WebView，收到网页标题时通知监听者；网页选择文件时打开文件选择(请求码17)
 */
public class ProgressWebView extends WebView {
	/** 文件选择的请求码，结果在页面的onActivityResult中回传给网页 */
	public static final int REQUEST_FILE_CHOOSER = 17;
	private ProgressBar progressBar;
	private WebTitleListener titleListener;

	public interface WebTitleListener {
		void onTitleReceived(String title);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView lays out children with AbsoluteLayout params, so the bar sits at x 0, y 0 across
		// the full width and is 3 dp high.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressBar);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new ProgressChromeClient());
	}

	public void setWebViewTitle(WebTitleListener listener) {
		this.titleListener = listener;
	}

	private void chooseFile() {
		// getContext must be an Activity, since the result comes back through its
		// onActivityResult; any other context throws ClassCastException.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER);
	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value shows it again, so a new page load brings
			// it back.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (titleListener != null) {
				titleListener.onTitleReceived(title);
			}
		}

		// Android 4.1-4.4
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// Not an override: older WebView versions find this method by name, so its signature
			// must stay exactly as it is.
			AvatarStore.uploadCallback = uploadMsg;
			chooseFile();
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			AvatarStore.uploadCallback = new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri uri) {
					// A null Uri becomes a null array, which tells the page the choice was
					// cancelled.
					filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
				}
			};
			chooseFile();
			// Returning true claims the request, so the callback must be answered once, even with
			// null, or the page can't open a chooser again.
			return true;
		}
	}
}

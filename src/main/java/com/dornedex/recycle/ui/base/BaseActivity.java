/*
 * A base screen that sets up a file cache and the image loader's memory cache in onCreate, binds
 * the shared title bar and checks login by user id. It also shows one reusable loading dialog and
 * forwards location callbacks to an overridable hook. Subclasses call initTitleBar once their
 * layout exists, call isLoggedIn before actions that need an account, and override useDefaultSetup
 * or onLocationReceived as needed. hasOrder is static, so every screen shares it.
 */
package com.dornedex.recycle.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.newmain.ACache;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.LoadingDialog;
import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

/**
 * 界面基类：标题栏、登录检查、加载框、定位回调、请求和缓存
 */
public class BaseActivity extends com.lorlebex.recovery.ui.common.BaseActivity implements BDLocationListener {
	/** 是否有未完成的订单 */
	public static boolean hasOrder = false;
	/** 标题栏返回 */
	protected View backButton;
	/** 标题栏标题 */
	protected TextView titleView;
	/** 标题栏右侧文字 */
	protected TextView headSaveView;
	protected ACache cache;
	/** 图片内存缓存 */
	protected MemoryCache memoryCache;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = ACache.get(this);
		memoryCache = ImageLoader.getInstance().getMemoryCache();
		// useDefaultSetup runs inside this onCreate, so an override must not depend on state the
		// subclass sets up after calling super. Returning false skips the push start report.
		if (useDefaultSetup()) {
			PushAgent.getInstance(this).onAppStart();
		}
	}

	/**
	 * 是否在onCreate里做默认的初始化（推送统计应用启动），自己做的界面返回false
	 */
	protected boolean useDefaultSetup() {
		return true;
	}

	/** 初始化标题栏，右侧文字显示 */
	protected void initTitleBar(View view, int titleId) {
		initTitleBar(view, getResources().getString(titleId));
	}

	protected void initTitleBar(View view, String title) {
		backButton = view.findViewById(R.id.head_come_back_ll);
		titleView = (TextView) view.findViewById(R.id.head_title_tv);
		headSaveView = (TextView) view.findViewById(R.id.head_save_tv);
		titleView.setText(title);
		// This overload always shows the right-hand text; the three-argument overload hides it
		// again after calling this one.
		headSaveView.setVisibility(View.VISIBLE);
	}

	/** 初始化标题栏，右侧文字隐藏，点击回到首页 */
	protected void initTitleBar(View view, int titleId, final BaseActivity activity) {
		initTitleBar(view, titleId);
		headSaveView.setVisibility(View.INVISIBLE);
		// The listener opens the main tab screen and finishes the given activity. With a null
		// activity, the tap does nothing.
		headSaveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					Intent intent = new Intent(activity, MainTabHostActivity.class);
					startActivity(intent);
					activity.finish();
				}
			}
		});
	}

	/**
	 * Returns true for a non-empty user id. Otherwise it starts the login prompt as a side effect,
	 * so callers only need to stop on false.
	 */
	public boolean isLoggedIn(BaseActivity activity) {
		if (!TextUtils.isEmpty(UserInfoBean.getInstance().getUserId())) {
			return true;
		} else {
			toLogin(activity);
			return false;
		}
	}

	/**
	 * 没有登录弹框提示，确定后进入登录页
	 */
	private void toLogin(BaseActivity activity) {
		String str = getResources().getString(R.string.not_login_str);
		Intent intent = new Intent(activity, DialogActivity.class);
		intent.putExtra("msg_content", "no");
		intent.putExtra("msg_title", str);
		activity.startActivity(intent);
	}

	protected void onLoginSuccess() {
	}

	/** 订单取消后，不再有未完成的订单 */
	protected void onOrderStateChanged() {
		hasOrder = false;
	}

	protected void showLoading() {
		// The dialog is created on first use and then reused, so repeated calls show the same
		// dialog.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	protected void dismissLoading() {
		// Does nothing when the dialog was never created or is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void postRequest(RequestParams params, String url, HttpResponseHandler responseHandler) {
		// The argument order differs here: BaseAPI.post takes the url first, then the params.
		BaseAPI.post(url, params, responseHandler);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		onLocationReceived(location);
	}

	/** 定位回调，子类按需重写 */
	public void onLocationReceived(BDLocation location) {
	}
}

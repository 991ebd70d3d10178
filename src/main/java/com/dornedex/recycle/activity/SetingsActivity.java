/*
 * Settings screen with help and legal entries, a push-notification switch, a cache size readout
 * with a clear action, and logout. onCreate must run initViews before initCacheInfo and
 * bindListeners, because both use the views it looks up, and clearCache depends on the image cache
 * directory that initCacheInfo sets. Clicks go through onClick, which either starts an activity or
 * calls a helper. Logout first asks the server and, on success, wipes the stored login data and
 * returns RESULT_OK to the caller. The switch state is saved under the isOpenPushNotice
 * preference, which is read at start and defaults to true.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.GetLocalImageApi;
import com.dornedex.recycle.net.LogoutApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.CacheUtil;
import com.dornedex.recycle.util.Constants;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.view.SwitchView;
import com.umeng.message.PushAgent;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;

/**
 * 个人设置
 */

public class SetingsActivity extends BaseActivity implements View.OnClickListener {
	private File imageCacheDir; // 图片缓存文件夹

	private SwitchView noticeSwitch;

	private AutoLinearLayout backLayout, logoutLayout, softwareLayout;

	private LinearLayout adviceLayout, lawLayout, privacyLayout, commentLayout;

	/**
	 * Formatted total set by initCacheInfo; it is not updated after the cache is cleared.
	 */
	private String cacheSize;

	private TextView cacheSizeText;

	/**
	 * 跳转到应用市场
	 */
	private void openMarket(Context context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Checking for a handler first avoids ActivityNotFoundException on devices with no store
		// app; with zero matches, a toast asks the user to install one.
		if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			context.startActivity(intent);
		} else {
			/**
			 * 当前设备没有应用市场
			 */
			ToastUtil.getInstance(context).showToast(Toast.LENGTH_SHORT, "请先安装应用市场APP");
		}
	}

	/**
	 * 绑定点击和开关事件
	 */
	private void bindListeners() {
		adviceLayout.setOnClickListener(this);
		lawLayout.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		softwareLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);

		// switchListener is a field initialised at construction, so it is already non-null when
		// bound here.
		noticeSwitch.setOnStateChangedListener(switchListener);

	}

	private void initCacheInfo() {
		File cacheDir = this.getCacheDir();
		File externalCacheDir = this.getExternalCacheDir();
		File filesDir = this.getFilesDir();

		// The paths for databases and shared preferences are built by hand from /data/data/ plus
		// the package name.
		String dataBaseFile = "/data/data/" + this.getPackageName() + "/databases";
		String prefsFile = "/data/data/" + this.getPackageName() + "/shared_prefs";
		File databasesFile = new File(dataBaseFile);
		File prefsFileFile = new File(prefsFile);

		imageCacheDir = StorageUtils.getOwnCacheDirectory(this, Constants.IMAGE_CACHE_DIR);
		// The displayed total spans six folders: cache, external cache, files, databases,
		// shared_prefs and the image cache.
		long totalCacheSize = CacheUtil.getFolderSize(cacheDir) + CacheUtil.getFolderSize(externalCacheDir)
				+ CacheUtil.getFolderSize(filesDir) + CacheUtil.getFolderSize(databasesFile)
				+ CacheUtil.getFolderSize(prefsFileFile) + CacheUtil.getFolderSize(imageCacheDir);

		cacheSize = CacheUtil.formatSize(totalCacheSize);
		cacheSizeText.setText(cacheSize);
		// Shows the saved preference and defaults to on when the key has never been written.
		noticeSwitch.setOpened(PrefsUtil.getBoolean("isOpenPushNotice", true));
	}

	private void initViews() {
		initTitleBar(getWindow().getDecorView(), R.string.setting_tilte);
		headSaveView.setVisibility(View.GONE);
		adviceLayout = (LinearLayout) this.findViewById(R.id.ll_jianyi);
		lawLayout = (LinearLayout) this.findViewById(R.id.ll_falv);
		privacyLayout = (LinearLayout) this.findViewById(R.id.ll_92yisi);
		logoutLayout = (AutoLinearLayout) this.findViewById(R.id.tuichu);
		backLayout = (AutoLinearLayout) this.findViewById(R.id.head_come_back_ll);
		softwareLayout = (AutoLinearLayout) this.findViewById(R.id.ll_ruanjian);
		cacheSizeText = (TextView) this.findViewById(R.id.cal_cache_size_tv);
		commentLayout = (LinearLayout) this.findViewById(R.id.favourableComment_ll);
		noticeSwitch = (SwitchView) this.findViewById(R.id.close_or_open_notice);

		// 退出登录是否显示
		if (!TextUtils.isEmpty(UserInfoBean.getInstance().getUserId())) {
			logoutLayout.setVisibility(View.VISIBLE);
		} else {
			logoutLayout.setVisibility(View.GONE);
		}
	}

	// 清除所有缓存
	private void clearCache() {
		// This deletes the image cache folder and clears DataCache and memoryCache. The label is
		// blanked rather than recalculated.
		CacheUtil.deleteFiles(getBaseContext(), imageCacheDir.getAbsolutePath());// 清除图片缓存
		GetLocalImageApi.clear();
		memoryCache.clear();
		cacheSizeText.setText("");// 缓存总大小显示空
	}

	/**
	 * 用户登出业务
	 */
	private void logout() {
		// doSuccess acts only when its first argument is true; on false nothing happens here, so
		// the user stays logged in and the screen stays open.
		HttpResponseHandler handler = new HttpResponseHandler(this) {
			@Override
			public void doSuccess(boolean bool, String msg) {
				if (bool) {
					ToastUtil.getInstance(SetingsActivity.this).showToast(Toast.LENGTH_LONG, msg);
					logoutAndReturn();
				}
			}
		};
		// Token and user id are read at call time, before logoutAndReturn later clears
		// UserInfoBean.
		LogoutApi.logout(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(),
				handler);
	}

	private void logoutAndReturn() {
		// The saved loginJson and pwd entries are removed first, then the in-memory user, then a
		// folder under the external storage root.
		PrefsUtil.remove("loginJson");
		PrefsUtil.remove("pwd");

		UserInfoBean.clear();// 清除用户信息
		CacheUtil.deleteFiles(this, Environment.getExternalStorageDirectory() + "/juyouim/");
		Intent intent = new Intent(this, MainTabHostActivity.class);
		// The MainTabHostActivity intent is only result data and is not started; the caller
		// receives RESULT_OK when this screen finishes.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Cases that only set intent leave the launch to the single startActivity at the end; the
		// other cases act directly and leave it null.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.ll_jianyi:// 建议
				// Advice and logout are only reachable after isLoggedIn() passes.
				if (isLoggedIn(this)) {
					intent = new Intent(this, AdviceActivity.class);
				}
				break;
			case R.id.favourableComment_ll:
				openMarket(this);
				break;
			case R.id.ll_falv:// 法律声明
				intent = new Intent(this, UserProvisionActivity.class);
				// Legal notice and privacy share UserProvisionActivity and differ only by
				// service_flag, "2" versus "1".
				intent.putExtra("service_flag", "2");
				break;
			case R.id.ll_92yisi:// 隐私条款
				intent = new Intent(this, UserProvisionActivity.class);
				intent.putExtra("service_flag", "1");
				break;
			case R.id.ll_ruanjian:// 缓存清理
				clearCache();
				break;
			case R.id.tuichu:
				if (isLoggedIn(this)) {
					logout();
				}
				break;
			case R.id.head_come_back_ll:
				finish();
				break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setings);
		initViews();
		initCacheInfo();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked again on every resume, so returning from another screen reflects any login or
		// logout made meanwhile; only a null id hides the entry here.
		if (UserInfoBean.getInstance().getUserId() != null) {
			logoutLayout.setVisibility(View.VISIBLE);
		} else {
			logoutLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each toggle calls the push agent, shows a toast, sets the switch to match and saves the
	 * choice, so initCacheInfo restores it the next time the screen opens.
	 */
	SwitchView.OnStateChangedListener switchListener = new SwitchView.OnStateChangedListener() {
		@Override
		public void toggleToOn(SwitchView v) {

			/**
			 * 开启友盟推送
			 */
			PushAgent.a(SetingsActivity.this).a();
			ToastUtil.getInstance(SetingsActivity.this).showToast(Toast.LENGTH_SHORT, "开启推送消息");
			noticeSwitch.setOpened(true);
			PrefsUtil.putBoolean("isOpenPushNotice", true);

		}

		@Override
		public void toggleToOff(SwitchView v) {
			
			/**
			 * 关闭友盟推送
			 */
			PushAgent.a(SetingsActivity.this).b();
			ToastUtil.getInstance(SetingsActivity.this).showToast(Toast.LENGTH_SHORT, "关闭推送消息");
			noticeSwitch.setOpened(false);
			PrefsUtil.putBoolean("isOpenPushNotice", false);
		}
	};
}

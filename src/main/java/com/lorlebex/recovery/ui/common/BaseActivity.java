/*
 * Base for the app's activities. It starts push and analytics tracking, binds the shared title
 * bar, and adds slide animations to every startActivity and finish. Each resume registers a local
 * receiver for the baction broadcast, which deletes a cached folder on external storage and
 * finishes the activity; it is unregistered in onDestroy. Subclasses must call one of the
 * initTitleView overloads before touching backll, bactMainTv or mProgressBar. isLogin gates
 * actions by showing a login prompt dialog when no user id is stored.
 */
package com.lorlebex.recovery.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.activity.LoginActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.CacheUtil;
import com.lorlebex.recovery.view.DefaultAddressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity {
	protected LinearLayout backll;
	protected ImageView imgLeft = null;
	protected ProgressBar mProgressBar;
	protected TextView middleTV,bactMainTv;
	/**
	 * A local broadcast with this action reaches finishAppReceiver in every resumed subclass.
	 */
	protected String baction = "com.lorlebex.recovery";
	protected String dialogAction = "com.lorlebex.dialog";
	protected String netAction = "com.lorlebex.recovery.receiver.connectionChangeReceiver";
	RecoveryApplication app = RecoveryApplication.getInstance();
	
	protected PushAgent mPushAgent;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every subclass reports under BaseActivity's simple name, so analytics sees a single page
		// name for all screens.
		MobclickAgent.onPageStart(BaseActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(baction);
		LocalBroadcastManager.getInstance(this).registerReceiver(finishAppReceiver, filter);
		Intent intentNet = new Intent();
		intentNet.setAction(netAction);
		// This is the global sendBroadcast, not LocalBroadcastManager, so any receiver registered
		// for netAction gets it on each resume.
		sendBroadcast(intentNet);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(BaseActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	/**
	 * This overload hides the home text. Its click opens MainTabHostActivity and finishes the
	 * given activity; passing null makes the click do nothing.
	 */
	protected void initTitleView(View view, int id, final BaseActivity activity) {
		imgLeft = (ImageView) view.findViewById(R.id.backView);
		middleTV = (TextView) view.findViewById(R.id.zhuc);
		backll = (LinearLayout) view.findViewById(R.id.head_ll);
		bactMainTv = (TextView) view.findViewById(R.id.save_info);
		bactMainTv.setVisibility(View.INVISIBLE);
		middleTV.setText(id);
		mProgressBar = (ProgressBar)view.findViewById(R.id.loading_process_dialog_progressBar);
		bactMainTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null){
					Intent intent = new Intent(activity,MainTabHostActivity.class);
					startActivity(intent);
					activity.finish();
				}
			}
		});
	}
	/**初始化头部布局*/
	protected void initTitleView(View view, int id) {
		// Unlike the other overload, this one shows the home text but attaches no click listener
		// to it.
		imgLeft = (ImageView) view.findViewById(R.id.backView);
		middleTV = (TextView) view.findViewById(R.id.zhuc);
		backll = (LinearLayout) view.findViewById(R.id.head_ll);
		middleTV.setText(id);
		bactMainTv = (TextView) view.findViewById(R.id.save_info);
		bactMainTv.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar)view.findViewById(R.id.loading_process_dialog_progressBar);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applies to every launch made through this class, including subclass calls; finish plays
		// the mirrored right-push transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/** 设置左侧菜单主视图切换 **/
	public void switchContent(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
		// Replaces whatever fragment is in content_frame, so the activity's layout must contain
		// that id.
		ft.replace(R.id.content_frame, fragment).commit();
	}
	
	/** 关闭侧滑栏 **/
	public void closeMenu() {
		Log.e("kecai", "------------变化了----false");
	}
	
	/** 开启侧滑栏 **/
	public void openMenu() {
	}
	protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the juyouim directory under external storage before closing the activity.
			CacheUtil.deleteFiles(BaseActivity.this, Environment.getExternalStorageDirectory()+"/juyouim/");
			finish();
			}
	};
	
	/**
	 * Returns true when a non-empty user id is stored. Otherwise it shows the login prompt and
	 * returns false, so callers should stop there.
	 */
	public boolean isLogin(BaseActivity activity) {
		if (!TextUtils.isEmpty(UserInfoBean.getInstance().getUserId())) {
			return true;
		} else {
			toLoginMain(activity);
			return false;
		}
	}
	/**
	 * 没有登录跳到登录页面；
	 * **/
	private void toLoginMain(final BaseActivity activity) {
		String str = getResources().getString(R.string.not_login_str);
		final DefaultAddressDialog dialog = new DefaultAddressDialog(this,str);
		dialog.myDialogShow();
		dialog.setDialogCallback(new DefaultAddressDialog.Dialogcallback() {
			@Override
			public void dialogdo(String typeFlage) {	
				if(activity != null){
					Intent intent = new Intent(activity,LoginActivity.class);
				    activity.startActivity(intent);
				    activity.finish();
				    dialog.myDismiss();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishAppReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	
}

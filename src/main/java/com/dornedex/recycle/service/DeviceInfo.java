/*
 * Builds a one-line device description and the app's version name, and starts MyUpdateService with
 * the update data given at construction.
 */
package com.dornedex.recycle.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dornedex.recycle.bean.AppUpdateBean;

/**
 * 设备与版本信息，版本更新入口
 *
 */
public class DeviceInfo {

	private Activity activity;
	private AppUpdateBean updateBean;

	public DeviceInfo(Activity activity, AppUpdateBean updateBean) {
		this.activity = activity;
		this.updateBean = updateBean;
	}

	/**
	 * 设备信息：厂商 型号,系统版本,软件版本
	 */
	public static String getInfo(Context context) {
		// The result has the form "<manufacturer> <model>,Android <release>,<versionName>", and
		// ends in an empty version when the package lookup fails.
		return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ","
				+ getVersionName(context);
	}

	/**
	 * 当前软件版本号
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 启动更新服务，由服务弹出更新提示框并下载安装
	 */
	public void start() {
		Intent intent = new Intent(activity, MyUpdateService.class);
		// This putExtra call compiles only if AppUpdateBean is Serializable or Parcelable; the
		// bean is stored under the key "bean".
		intent.putExtra("bean", updateBean);
		activity.startService(intent);
	}
}

/*
 * Runs the in-app update flow as a started service. onStartCommand reads an AppUpdateBean from the
 * "bean" extra, copies its fields, builds the APK file name from the version and shows a dialog
 * when the bean asks for an update. Confirming calls downloadOrInstall, which installs an APK
 * already in external storage or queues a DownloadManager download. For a download, a
 * DownloadCompleteReceiver is registered, opens the installer when the download finishes and stops
 * the service. Cancelling a forced update broadcasts finishAction, and onDestroy unregisters the
 * receiver if one was registered.
 */
package com.dornedex.recycle.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.AppUpdateBean;

import java.io.File;
import java.text.NumberFormat;

/**
 *更新下载服务
 *
 */
@SuppressLint("InflateParams")
public class MyUpdateService extends Service implements View.OnClickListener {
	/**
	 * Action broadcast when the user cancels a forced update; whatever listens for it must
	 * register for this exact string.
	 */
	public static String finishAction = "com.dornedex.zspg.finish.NewsActivity";
	// 安卓系统下载类
	private DownloadManager downloadManager;
	// 接收下载完成后的intent
	private DownloadCompleteReceiver downloadReceiver;
	// 下载的ID
	private long downloadId;

	private String downloadUrl;// 下载链接地址
	private String version;
	private String remarks;// 版本更新内容
	/**
	 * Set in onStartCommand from the bean's size divided by bytesPerMb, e.g. 5242880 / 1048576
	 * gives 5.
	 */
	private float fileSizeMb;// 安装包大小(MB)
	private String apkName;// apk名字
	/**
	 * 1 makes the dialog non-cancelable and makes the cancel button broadcast finishAction; any
	 * other value is a normal update.
	 */
	private int forceUpdate;// 是否强制更新
	/**
	 * The dialog is shown only when this is 1; for any other value the service starts and stays
	 * idle.
	 */
	private int needUpdate;

	private AppUpdateBean updateBean;
	// 更新提示框
	private AlertDialog updateDialog;
	// 更新提示框视图及控件
	private View dialogView;
	private TextView remarksText;
	private TextView versionText;
	private TextView sizeText;
	private TextView cancelButton;
	private TextView sureButton;

	/**
	 * 1024 * 1024 = 1048576, the divisor that turns the bean's size into megabytes.
	 */
	private int bytesPerMb = 1024 * 1024;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered, so the service is driven only through startService and
		// onStartCommand.
		return null;
	}

	/**
	 * 点击更新弹框取消或确认按钮后进行的操作
	 */
	@Override
	public void onClick(View v) {
		// Both button ids are set up in showUpdateDialog, which registers this service as their
		// click listener.
		switch (v.getId()) {
		case R.id.update_cancel_btn:
			// The finish broadcast goes out before the dialog closes, so listeners can close their
			// screens for a forced update the user refused.
			if (forceUpdate == 1) {
				this.sendBroadcast(new Intent(finishAction));
			}
			dismissDialog();
			break;
		case R.id.update_sure_btn:
			// downloadOrInstall dismisses the dialog itself before it starts work.
			downloadOrInstall();

			break;
		default:
			dismissDialog();
			break;
		}
	}

	/**
	 * 下载完成后的广播接收者
	 */private class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the download-complete action triggers the install. The received intent is not
			// compared with downloadId.
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// 下载完成后安装
				Intent install = new Intent(Intent.ACTION_VIEW);
				// The new-task flag is required because the installer activity is started from a
				// service context rather than an activity.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory() + "/download/"
								+ apkName)),
						"application/vnd.android.package-archive");
				startActivity(install);
				// The service stops once the installer is launched; onDestroy then unregisters
				// this receiver.
				stopSelf();
			}
		}
	}

	/**
	 * 检查当前是下载还是安装--有安装文件执行安装---无执行下载安装
	 */
	private void downloadOrInstall() {
		// The dialog is closed first, so the same confirmation cannot start a second download or
		// install.
		dismissDialog();
		File installFile = new File(Environment
				.getExternalStorageDirectory() + "/download/" + apkName);
		// An APK with the same version-based name in this folder is reused, which skips the
		// network download entirely.
		if (installFile.exists()) {
			// 如果安装文件已存在,则直接安装
			installApk();
		} else {
			// 如果安装文件不存在,则直接下载
			startDownload();
		}
	}

	/**
	 * 下载apk
	 */
	private void startDownload() {
		// 获取downloadManager
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// 创建一个下载请求
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downloadUrl));
		// 设置文件类型
		request.setMimeType("application/vnd.android.package-archive");
		// 在通知栏中显示，默认就是显示的
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// Besides the notification, the download is listed in the system Downloads app.
		request.setVisibleInDownloadsUi(true);
		// 设置可允许的网络类型
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		// 保存到sdcard的download目录下
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, apkName);
		// 将下载请求加入下载队列,加入下载队列后会给该任务返回一个long型的id， 通过该id可以取消任务，重启任务等等
		downloadId = downloadManager.enqueue(request);
		// 注册广播接收者，监听下载状态
		downloadReceiver = new DownloadCompleteReceiver();
		// The receiver is registered only after enqueue, and only on this path, which is why
		// onDestroy checks for null before unregistering.
		registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * 直接安装
	 */
	private void installApk() {
		// Same install intent as the download receiver builds, used when the file already exists.
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/download/" + apkName)),
				"application/vnd.android.package-archive");
		startActivity(install);
        // Stopping here ends the service after handing off to the installer; there is no download
        // receiver in this path.
        stopSelf();
	}

	/**
	 * 需要更新版本时，显示更新提示框
	 */
	protected void showUpdateDialog() {

		// Inflated without a parent, so layout parameters come from the AlertDialog that hosts the
		// view.
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_update, null);
		remarksText = (TextView) dialogView
				.findViewById(R.id.update_remarks_tv);

		versionText = (TextView) dialogView
				.findViewById(R.id.update_version_tv);
		sizeText = (TextView) dialogView
				.findViewById(R.id.update_size_tv);

		cancelButton = (TextView) dialogView
				.findViewById(R.id.update_cancel_btn);
		sureButton = (TextView) dialogView
				.findViewById(R.id.update_sure_btn);
		remarksText.setText(remarks);

		// The version line shows apkName, the full generated file name.
		versionText.setText("版本："+apkName);
		// Uses the default locale's number format with at most two fraction digits, e.g. 3.14159
		// becomes "3.14" and 5.0 becomes "5".
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
		String fileSize = format.format(fileSizeMb);

		sizeText.setText("大小："+fileSize+"MB");
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		updateDialog = builder.create();
		// For a forced update, back press and outside taps cannot close the dialog; only the two
		// buttons can.
		if (forceUpdate == 1) {
			// 强制更新时对话框不可取消
			updateDialog.setCancelable(false);
		}
		updateDialog.show();
	}

	public void dismissDialog() {
		// Safe to call repeatedly; the dialog is dismissed only if one is showing and the field is
		// then cleared.
		if (updateDialog != null) {
			updateDialog.dismiss();
			updateDialog = null;
		}
		// The view references are dropped so the dismissed dialog's views are not held by the
		// service.
		dialogView = null;
		remarksText = null;
		cancelButton = null;
		sureButton = null;
	}

	/**
	 * 服务结束时注销广播接收者
	 */
	@Override
	public void onDestroy() {
		// downloadReceiver is non-null only after startDownload, so a service that only showed the
		// dialog or installed directly skips unregistering.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 开始更新服务
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The intent can be null when the system restarts the service; in that case no fields are
		// read and no dialog appears.
		if (intent != null) {
			updateBean=(AppUpdateBean)intent.getSerializableExtra("bean");
			downloadUrl=updateBean.getAppFile();
			remarks=updateBean.getRemarks();

			// Converts the byte size reported by the bean to megabytes for the size label.
			fileSizeMb=updateBean.getSize()/bytesPerMb;

			version=updateBean.getVersion();
			// The name is a fixed prefix plus the version plus ".apk". downloadOrInstall checks
			// for this name, startDownload saves under it and the installer opens it.
			apkName="92市民版_"+version+".apk";

			forceUpdate=updateBean.getForceUpdate();
			needUpdate=updateBean.getNeedUpdate();
			// Only 1 shows the dialog, and every later step depends on the user pressing a button
			// in it.
			if (needUpdate == 1) {
				showUpdateDialog();
			}
		}
		// The base Service result is returned unchanged, so the restart behaviour is the framework
		// default.
		return super.onStartCommand(intent, flags, startId);
	}
}

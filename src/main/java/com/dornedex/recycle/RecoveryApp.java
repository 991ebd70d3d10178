/*
 * Application subclass that, at process start, sets up the map SDK, the analytics and update
 * settings and the push agent, and then holds the process-wide image loader and a shared location
 * client. Incoming pushes are split by foreground state. While the app is in front, the message
 * handler opens DialogActivity. When a notification is tapped while the app is in the background,
 * the click handler starts the target activity directly. Both paths first refresh the launcher
 * badge from the message's "badge" extra. Callers must run initImageLoader and startLocation
 * themselves before they use the loader or the location client.
 */
package com.dornedex.recycle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.util.Constants;
import com.dornedex.recycle.utils.AppUtil;
import com.dornedex.recycle.utils.BadgeUtil;
import com.lorlebex.recovery.RecoveryApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.a.a;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.io.File;
import java.util.Map;

public class RecoveryApp extends RecoveryApplication {

	/**
	 * Set in onCreate, so getInstance returns null until the application's onCreate has run.
	 */
	private static RecoveryApp instance;

	/**
	 * Static, so one client is shared across the process; the first startLocation creates it, and
	 * it is null before that.
	 */
	private static LocationClient locationClient;

	private PushAgent pushAgent;

	public static boolean enabled = false;

	public static boolean todaySelected = false;

	/**
	 * Returns the library's process-wide singleton, which initImageLoader must configure before
	 * any image is loaded.
	 */
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and disk use at 50 * 1024 *
	 * 1024 = 52,428,800 bytes or 100 files. Five loader threads run at NORM_PRIORITY - 2 = 3,
	 * below the default of 5, and tasks are served first in, first out.
	 */
	private static ImageLoaderConfiguration buildImageLoaderConfig(Context context, File cacheFile) {
		return new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5).diskCacheFileNameGenerator(new Md5FileNameGenerator()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCache(new LimitedAgeDiskCache(cacheFile, 50 * 1024 * 1024))
				.diskCacheFileCount(100).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
				.build();
	}

	public void initImageLoader(Context context) {

		// The directory is created up front when it is absent, so the disk cache built below has a
		// folder to write into.
		File cacheFile = StorageUtils.getIndividualCacheDirectory(context, Constants.IMAGE_CACHE_DIR);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		getImageLoader().init(buildImageLoaderConfig(context, cacheFile));

	}

	/**
	 * 消息托盘点击行为
	 */
	private UmengNotificationClickHandler notifyClickHandler = new UmengNotificationClickHandler() {

		// Runs when the user taps a notification. The default handling comes first, then the badge
		// is refreshed, and the target activity is opened only when the app is in the background,
		// so a tap while the app is in front adds nothing beyond the default handling.
		@Override
		public void a(Context context, a msg) {
			super.a(context, msg);

			Map<String, String> extraMap = msg.s;
			String badge = extraMap.get("badge");
			/**显示角标*/
			showBadge(badge);

			/**应用不在前台时直接打开目标页面*/
			if (!AppUtil.isAppOnForeground(RecoveryApp.this.getApplicationContext())) {
				String orderId = extraMap.get("orderId");
				// The intent always carries msgflage=msg and carries orderId only when it is
				// non-empty, so the target sees no orderId key for a missing or blank value.
				Intent intent = new Intent();
				intent.putExtra("msgflage", "msg");
				if (!TextUtils.isEmpty(orderId)) {
					intent.putExtra("orderId", orderId);
				}
				intent.setClassName(context, msg.q);
				// NEW_TASK is required because the activity is started from the Application
				// context, which has no task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RecoveryApp.this.startActivity(intent);
			}
		}
	};

	/**
	 * 自定义弹窗消息
	 * 
	 * @param context
	 * @param message
	 */
	private void showDialogMessage(Context context, a message) {

		Map<String, String> extraMap = message.s;
		String badge = extraMap.get("badge");
		showBadge(badge);
		// DialogActivity receives values under the keys msg_content, msg_title and to_activity,
		// plus orderId when it is present and non-empty.
		Intent intent = new Intent(context, DialogActivity.class);
		intent.putExtra("msg_content", message.f);
		intent.putExtra("msg_title", message.e);
		intent.putExtra("to_activity", message.q);

		if (extraMap.containsKey("orderId")) {
			String orderId = extraMap.get("orderId");
			if (!TextUtils.isEmpty(orderId)) {
				intent.putExtra("orderId", orderId);
			}
		}

		// Needed because startActivity is called on the Application rather than on an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * A value of "0" (or none, or one that is not a number) clears the badge, and any other value
	 * is parsed as the count.
	 */
	private void showBadge(String badge) {
		// For "12" all three checks pass and the badge count becomes 12; for "" the first check
		// fails and the badge is reset.
		if (!TextUtils.isEmpty(badge) && TextUtils.isDigitsOnly(badge) && !"0".equals(badge)) {
			BadgeUtil.setBadgeCount(this, Integer.parseInt(badge));
		} else {
			BadgeUtil.resetBadgeCount(this);
		}
	}

	/**
	 * 获取全局Application对象
	 * 
	 * @return
	 */
	public static RecoveryApp getInstance() {
		return instance;
	}

	/**
	 * 注册消息处理handler
	 */
	private void registerMessageHandler() {
		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			// Runs for each arriving push. After the default handling, the dialog is shown only
			// while the app is in front; in the background only the default handling applies, and
			// a later tap goes through notifyClickHandler.
			@Override
			public void a(Context context, a message) {
				super.a(context, message);

				/**
				 * 应用在前台时弹出对话框
				 */
				if (AppUtil.isAppOnForeground(RecoveryApp.this.getApplicationContext())) {
					showDialogMessage(context, message);
				}
			}
		};

		pushAgent.a(messageHandler);
	}

	// 设置百度地图的属性
	private LocationClientOption createLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		return option;

	}

	public void startLocation() {
		if (locationClient == null) {
			// Created once and kept, so later calls reuse the same client and only reapply the
			// options before starting it again.
			locationClient = new LocationClient(this);
		}

		// 初始化百度地图属性
		locationClient.setLocOption(createLocationOption());
		locationClient.start();
	}

	public LocationClient getLocationClient() {
		return locationClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned right after super.onCreate, so code that runs later in the process can reach
		// the application through getInstance.
		instance = this;

		// The map SDK is initialised before any map or location use.
		SDKInitializer.initialize(this);// 初始化百度地图

		UmengUpdateAgent.setUpdateCheckConfig(false);
		// 开启友盟调试
		UpdateConfig.setDebug(true);

		MobclickAgent.setDebugMode(true);

		// SDK初始化
		pushAgent = PushAgent.a(getApplicationContext());
		pushAgent.a(true);
		// 注册消息推送处理器
		registerMessageHandler();

		// 自定义消息点击事件
		pushAgent.b(notifyClickHandler);
	}

}

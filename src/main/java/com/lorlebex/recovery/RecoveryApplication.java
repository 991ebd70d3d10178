/*
 * Sets up process-wide services when the app starts: the Baidu map SDK, preferences, the image
 * loader, Umeng update and analytics debug flags, and push handling, and keeps itself in a static
 * field for getInstance. A push message that arrives while the app is in the foreground opens
 * DialogActivity with the message's text, title, target activity and any orderId. A notification
 * clicked while the app is in the background opens the activity named in the message directly. Map
 * and location state live in static fields: a map must be supplied through setmBaiduMap before
 * initMap, and a LocationClient must exist (from initMap, initLocation or setmLocClient) before
 * initMapLocClient configures and starts it.
 */
package com.lorlebex.recovery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorlebex.recovery.ui.activity.DialogActivity;
import com.dornedex.recycle.utils.AppUtil;
import android.util.Log;
import com.dornedex.recycle.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.io.File;
import java.util.Map;

public class RecoveryApplication extends Application{
	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static RecoveryApplication recoveryApplication = null;
	//定位
	private static BaiduMap mBaiduMap;
	/**
	 * Static, so the map and the location client are shared by every caller that reaches them
	 * through this application.
	 */
	private static LocationClient mLocClient;
	private MyLocationListenner myLocationListenner;
	public String content;
	private PushAgent mPushAgent;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code run during the rest of setup can already reach the instance
		// through getInstance.
		recoveryApplication = this;
		// The Baidu map SDK must be initialized before any map view is created, so it runs at
		// process start.
		SDKInitializer.initialize(this);
		PrefsUtil.init(this);
		initImageLoader(getApplicationContext());
		
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UpdateConfig.setDebug(true);
		MobclickAgent.setDebugMode(true);
		
		mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.setDebugMode(true);
		// Both handlers are registered on the same PushAgent. This one reacts when a message
		// arrives, and the click handler below reacts when its notification is tapped.
		newHandlerMessages();
		
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			
			@Override
			public void handleMessage(Context context, UMessage message) {
				super.handleMessage(context, message);
				
				// Only acts when the app is in the background; in the foreground the arrival
				// handler has already shown the dialog instead.
				if(!AppUtil.isAppOnForeground(getApplicationContext())){
					// Map.get returns null for a missing key, and TextUtils.isEmpty treats null as
					// empty. The orderId extra is therefore added only when the payload carries a
					// non-empty value.
					String orderId = message.extra.get("orderId");
					Intent intent = new Intent();
					intent.putExtra("msgflage", "msg");
					if(!TextUtils.isEmpty(orderId)){
						intent.putExtra("orderId", orderId);
					}
					// The activity to open is the class name carried in the push payload's
					// activity field.
					intent.setClassName(context, message.activity);
					// Android requires NEW_TASK when an activity is started from a non-Activity
					// context such as this Application.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
	}

	/**
	 * Registers a handler that first lets the default handling run through super. Then, only if
	 * the app is in the foreground, it turns the message into a dialog via showDialog.
	 */
	private void newHandlerMessages() {
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
		   @Override
		   public void handleMessage(Context context, UMessage msg) {
			   super.handleMessage(context, msg);
			   		//可以在此处做自定义，如不弹对话框，直接处理送的数据等
			   if(AppUtil.isAppOnForeground(getApplicationContext())){
		
			   		Log.e("kecai","---我来了---==---运行了呢！！是不");
			   		showDialog(context,msg);
			   }
		   }
		};
		mPushAgent.setMessageHandler(messageHandler);
	}

	/**
	 * Packs the message text, title and target activity into an intent for DialogActivity under
	 * the keys msg_content, msg_title and to_activity. orderId is added only when present and
	 * non-empty; for example, extra {"orderId": ""} passes containsKey but adds nothing.
	 */
	private void showDialog(Context context,UMessage uMessage){
	
		Map<String,String> map = uMessage.extra;
		Intent intent = new Intent(context,DialogActivity.class);
		intent.putExtra("msg_content", uMessage.text);
		intent.putExtra("msg_title", uMessage.title);
		intent.putExtra("to_activity", uMessage.activity);
		if(map.containsKey("orderId")){
			String orderId = map.get("orderId");
			if(!TextUtils.isEmpty(orderId)){
				intent.putExtra("orderId", orderId);
			}
		}
		// NEW_TASK is needed because this starts from the Application context, not from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	
	public static RecoveryApplication getInstance() {
		return recoveryApplication;
	}
	
	/**
	 * Enables the my-location layer, centres the map on a fixed coordinate at zoom level 18, and
	 * creates a fresh, unstarted LocationClient in place of any earlier one.
	 */
	public void initMap() {
		mBaiduMap.setMyLocationEnabled(true);
		MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(23.141442, 113.334813)).zoom(18).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mapStatusUpdate);
		mLocClient = new LocationClient(getApplicationContext());
	}
	
	public void initLocation() {
		
		mLocClient = new LocationClient(getApplicationContext());
	}
	
	/**
	 * Requests GPS, full address data and bd09ll coordinates, with a scan span of 10000 ms, so a
	 * fix is requested every 10 seconds. It then starts the client, which throws if no
	 * LocationClient has been created yet.
	 */
	public void initMapLocClient() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	
	/**
	 * @category 图片缓存
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// Disc cache lives in the app's own "imageloader/Cache" directory and is created if
		// missing.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		
		// Loads with 3 threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), caps memory caching at
		// 2*1024*1024 = 2,097,152 bytes, and serves newest requests first (LIFO). Downloads time
		// out after 5000 ms to connect or 30000 ms to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)//线程池内加载的数量
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) //缓存的文件数量
				.discCache(new UnlimitedDiscCache(cacheDir)) //自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
				.build();//开始构建
		// The ImageLoader singleton must be initialized before any image is displayed, which is
		// why this runs inside onCreate.
		ImageLoader.getInstance().init(config);
	}
	
	public void setMyLocationListenner(MyLocationListenner myLocationListenner) {
		this.myLocationListenner = myLocationListenner;
	}

	/**
	 * Callbacks for location results and POI results, both delivered as BDLocation.
	 */
	public interface MyLocationListenner {
		public void onReceiveLocation(BDLocation location);
		public void onReceivePoi(BDLocation poi);
	}
	
	public BaiduMap getmBaiduMap() {
		return mBaiduMap;
	}

	/**
	 * Writes a static field, so the map is shared by every caller, not just this instance.
	 */
	public void setmBaiduMap(BaiduMap mBaiduMap) {
		RecoveryApplication.mBaiduMap = mBaiduMap;
	}

	public LocationClient getmLocClient() {
		return mLocClient;
	}

	public void setmLocClient(LocationClient mLocClient) {
		RecoveryApplication.mLocClient = mLocClient;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}

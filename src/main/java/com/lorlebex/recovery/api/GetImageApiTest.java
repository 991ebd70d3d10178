/*
 * Shows user head images with Universal Image Loader and turns a loaded image into a Baidu map
 * marker. getHeadImageViewTwo loads synchronously on the calling thread and posts the result, or a
 * fallback drawable, to the view. getHeadImageView clears both caches and records the target view
 * and path in static fields. It then starts an asynchronous display whose listener fades in the
 * first successful load of each URI and adds a marker built from the pop-up view and bean. Because
 * target and path are static, each call replaces those of the previous one.
 */
package com.lorlebex.recovery.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.lorlebex.recovery.utils.MyCompressImageFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GetImageApiTest extends BaseAPI {
	static ImageView headImgs;
	static String urls=null;
	private static String imagURL = "";
	Handler h=new Handler();
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoadingListener animateFirstListener;
	/**
	 * Every state shows ic_stub; loading starts after a 1000 ms delay and caches in memory and on
	 * disk, though getHeadImageView clears both caches before each load.
	 */
	static DisplayImageOptions options=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_stub)
	.showImageOnFail(R.drawable.ic_stub)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.delayBeforeLoading(1000)
	.resetViewBeforeLoading(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(100))
	.displayer(new FadeInBitmapDisplayer(100))
	.build();

	/**
	 * loadImageSync blocks until the image is ready, so this belongs off the UI thread;
	 * headImg.post hands the result back to the view's thread, with userinfo shown when the bitmap
	 * is null.
	 */
	public static void getHeadImageViewTwo(final ImageView headImg,String url,final Context context){
		final Bitmap bitmap=imageLoader.loadImageSync(url);
		headImg.post(new Runnable() {
			@Override
			public void run() {
				if(bitmap!=null){
					headImg.setImageBitmap(bitmap);
				}else {
					headImg.setImageDrawable(context.getResources().getDrawable(R.drawable.userinfo));
				}
			}
		});
	}

	public static void getHeadImageView(ImageView headImg, String url,View view,RecoverManBean manBean) {
		clear();
		headImgs=headImg;
		urls=url;
		animateFirstListener = new AnimateFirstDisplayListener(view,manBean);
		// imagURL is empty, so the request is BASE_URL followed by url, e.g. "/upload/a.png"
		// becomes BASE_URL + "/upload/a.png".
		imageLoader.displayImage(BASE_URL + imagURL + url, headImg, options,animateFirstListener);
	}
	public static void clear(){
		if(imageLoader!=null){
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		}
	}
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and never cleared, so each URI fades in and gets a marker only on its first
		 * successful load in the process; later loads of the same URI add no marker.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		View view;
		RecoverManBean manBean;
		public AnimateFirstDisplayListener(View view,RecoverManBean manBean) {
			this.view=view;
			this.manBean=manBean;
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					displayedImages.add(imageUri);
					FadeInBitmapDisplayer.animate(imageView, 500);
					imageView.setImageBitmap(MyCompressImageFactory.comp(loadedImage));
					new Handler().postAtTime(new Runnable() {
						@Override
						public void run() {
							showMarkers();
						}
					}, 1000);
				}
			}
		}
		@Override
		public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			// Retries the latest path only when the failure belongs to another URI: after a call
			// with "a.png" and then one with "b.png", a failure of BASE_URL+"a.png" redisplays
			// BASE_URL+"b.png" into the latest view, while a failure of "b.png" itself stops
			// there.
			if (!imageUri.equals(BASE_URL + imagURL + urls)) {
				imageLoader.displayImage(BASE_URL + imagURL + urls, headImgs, options,animateFirstListener);
			}
		}
		
		/**
		 * Needs the application's Baidu map to exist, since the result of addOverlay is cast and
		 * used without a null check; the marker sits at z-index 9, can be dragged and carries the
		 * bean under "info".
		 */
		final void showMarkers() {
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
			OverlayOptions ooA = new MarkerOptions()
					.position(
							dealLatLng(
									Double.parseDouble(manBean
											.getLatitude()),
									Double.parseDouble(manBean
											.getLongitude())))
					.icon(bitmapDescriptor).zIndex(9).draggable(true);
			Marker mMarker = (Marker) RecoveryApplication
					.getInstance().getmBaiduMap()
					.addOverlay(ooA);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info",
					manBean);
			mMarker.setExtraInfo(bundle);
		}

		private Bitmap getViewBitmap(View addViewContent) {
			addViewContent.setDrawingCacheEnabled(true);
			addViewContent
					.measure(View.MeasureSpec
							.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec
									.makeMeasureSpec(
											0,
											View.MeasureSpec.UNSPECIFIED));
			addViewContent.layout(0, 0,
					addViewContent.getMeasuredWidth(),
					addViewContent.getMeasuredHeight());
			addViewContent.buildDrawingCache();
			Bitmap cacheBitmap = addViewContent.getDrawingCache();
			return Bitmap.createBitmap(cacheBitmap);
		}
		private LatLng dealLatLng(double latitude, double longitude) {
			return new LatLng(latitude, longitude);
		}
	}
}

/*
 * Shows a head image from a path given as is and retries it as a server path when that fails.
 * getHeadImageView clears both image caches and starts an asynchronous display with userinfo as
 * placeholder. AnimateFirstDisplayListener fades in the first successful load of each URI, and its
 * onLoadingFailed drives the retry.
 */
package com.lorlebex.recovery.api;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.utils.MyCompressImageFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GetLocalImageApi extends BaseAPI {
	static ImageView headImgs;
	static String urls=null;
	private static String imagURL = "";
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoadingListener animateFirstListener;
	/**
	 * Loading, empty and failed states all show userinfo; loading starts 1000 ms after the
	 * request.
	 */
	static DisplayImageOptions options=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.userinfo)
	.showImageForEmptyUri(R.drawable.userinfo)
	.showImageOnFail(R.drawable.userinfo)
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
	 * Clearing both caches first means every call fetches the image again instead of reusing an
	 * earlier copy.
	 */
	public static void getHeadImageView(ImageView headImg, String url) {
		clear();
		animateFirstListener = new GetLocalImageApi.AnimateFirstDisplayListener();
		headImgs=headImg;
		urls=url;
		// url reaches the loader unchanged, so it must already be a full URI the loader
		// understands.
		imageLoader.displayImage(url, headImg, options,animateFirstListener);
	}
	public static void clear(){
		if(imageLoader!=null){
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		}
	}

	/**
	 * @Description: 控制头像View动画 
	 *
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and never cleared, so a URI is faded in only on its first successful load in the
		 * process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					displayedImages.add(imageUri);
					FadeInBitmapDisplayer.animate(imageView, 500);
					// The bitmap passes through comp twice before it is shown.
					imageView.setImageBitmap(MyCompressImageFactory.comp(MyCompressImageFactory.comp(loadedImage)));
				}
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			// After a direct load fails, the path is retried as a server path with BASE_URL in
			// front. The image loader hands no view once it is gone, and that needs no image.
			if (view != null && !imageUri.startsWith(BASE_URL)) {
				// E.g. "/upload/a.png" fails and is retried as BASE_URL + "/upload/a.png"; that
				// URI starts with BASE_URL, so a second failure ends the chain.
				imageLoader.displayImage(BASE_URL + imagURL + imageUri, (ImageView) view, options,animateFirstListener);
			}
		}
	}
}

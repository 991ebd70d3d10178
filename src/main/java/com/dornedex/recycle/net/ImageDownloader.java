/*
 * Downloads a server image into a local file on a new thread and returns the target File before
 * the download finishes.
 */
package com.dornedex.recycle.net;

import android.content.Context;
import android.util.Log;

import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.utils.record.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * 下载服务器上的图片到本地缓存目录
 */
public class ImageDownloader {
	private Context context;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	/**
	 * 返回保存图片的文件，下载在子线程进行
	 * @param url 图片的相对地址
	 */
	public File download(final String url) {
		File dir = FileHelper.createSDDir("juyouim");
		// Falls back to the app's internal files dir when the SD dir is not created. The file
		// takes the last path segment, so "/img/a/b.jpg" gives "b.jpg"; a url with no "/" keeps
		// its whole text.
		final File file = new File(dir != null ? dir : context.getFilesDir(), url.substring(url.lastIndexOf("/") + 1));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileHelper.download(BaseAPI.BASE_URL + url, file);
				} catch (IOException e) {
					// A failure is only logged, so the caller's File may be missing or partial.
					Log.e("lorlebex", "图片下载失败：" + url, e);
				}
			}
		}).start();
		// Returned at once, so the file may not exist yet when the caller first reads it.
		return file;
	}
}

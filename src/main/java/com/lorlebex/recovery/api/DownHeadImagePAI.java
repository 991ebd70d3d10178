/*
 * Downloads an image from BASE_URL plus a server path on a background thread and shows it in the
 * ImageView given at construction. downloadImage starts an AsyncTask whose doInBackground saves
 * the file under the last path segment through FileHelper.DownloadFromUrlToData. onPostExecute
 * then runs on the UI thread, passes the file path to DownLoadImagePAI.getLocacalBitmap and sets
 * the returned bitmap on the view. An exception, a null file or a null bitmap leaves the image
 * unchanged.
 */
package com.lorlebex.recovery.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lorlebex.recovery.utils.record.FileHelper;

import java.io.File;

public class DownHeadImagePAI extends BaseAPI{
	private ImageView img ;
	private Context context;
	
	public DownHeadImagePAI(Context context,ImageView img){
		this.context = context;
		this.img=img;
	}
	
	public void downloadImage(String uploadFilename) {
		// The "" + prefix turns a null argument into the text "null" instead of a null element.
		new DownloadImage().execute("" + uploadFilename);
	}

	
	class DownloadImage extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			File file = null;
			try {
				// 服务器上图片路径
				String filename = params[0];
				// 存储在本地的图片名称
				filename = filename.substring(filename.lastIndexOf("/") + 1,filename.length());
				
				Log.e("lorlebex","=="+"图片"+"=="+params[0]);
				file = FileHelper.DownloadFromUrlToData(BASE_URL + params[0], filename,context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file;
		}

		@Override
		protected void onPostExecute(File _file) {
			super.onPostExecute(_file);
			if (null != _file) {
				Bitmap bitmap = DownLoadImagePAI.getLocacalBitmap(_file.getPath());
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
}

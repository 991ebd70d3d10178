/*
 * Downloads a user's head image on a background task, then draws it with the user's name, distance
 * and rating into a pop-up view whose snapshot becomes a Baidu map marker. downloadImage starts
 * DownloadRecordFile, which saves BASE_URL plus the given path to a local file. Its onPostExecute,
 * on the UI thread, stores the result in file and calls addToOverLay. addToOverLay fills infoView,
 * turns it into a bitmap icon and adds the marker with the bean attached; when isShowMans is false
 * it hides the marker a second later.
 */
package com.lorlebex.recovery.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.SmallRatBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DownLoadImagePAI extends BaseAPI {
	RecoveryApplication recoverAppLication=RecoveryApplication.getInstance();
	private CircleImageView headImg;
	private View infoView;
	private Context context;
	private RecoverManBean manBeans;
	private OverlayOptions ooA;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructs this object; that
	 * thread needs a Looper, and the delayed marker hide runs there.
	 */
	Handler handler=new Handler();
	/**
	 * When false, the marker is still added to the map but is set invisible 1000 ms later.
	 */
	private boolean isShowMans;
	public DownLoadImagePAI(Context context, CircleImageView headImg, View infoView,RecoverManBean manBean,int index,boolean isShowMans) {
		this.context = context;
		this.headImg = headImg;
		this.infoView = infoView;
		this.manBeans=manBean;
		this.isShowMans=isShowMans;
	}

	/**
	 * Prefixing "" turns a null name into the string "null" rather than passing null; each call
	 * starts a new task.
	 */
	public void downloadImage(String uploadFilename) {
		new DownloadRecordFile().execute("" + uploadFilename);
	}

	/** 下载文件的异步任务 */
	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			File file = null;
			try {
				String fileName = params[0];
				// Keeps the text after the last '/', so "upload/head/a.png" gives "a.png"; with no
				// '/' lastIndexOf is -1 and the whole string is kept.
				fileName = fileName.substring(
						fileName.lastIndexOf("/") + 1, fileName.length());

				file = FileHelper.DownloadFromUrlToData(BASE_URL
						+ params[0], fileName, context);
			} catch (Exception e) {
				// Any failure leaves file null; onPostExecute still runs and the marker is drawn
				// without the image.
				e.printStackTrace();
			}
			return file;
		}

		

		@Override
		protected void onPostExecute(File result) {
			// Runs on the UI thread; when headImg is null nothing is drawn and no marker is added.
			if (headImg != null) {
				file = result;
				addToOverLay(infoView,manBeans,file);
			}
		}
	}
	File fileDown=FileHelper.createSDDir("juyouim");
	public File file=null;
	public static Bitmap getLocacalBitmap(String url) {
		Bitmap bitmap=null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap= BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}
	private void addToOverLay(View infoView,final RecoverManBean manBean,File file) {
		CircleImageView headImgs=(CircleImageView) infoView.findViewById(R.id.map_baidu_qp_head_image);
		TextView headTV=(TextView) infoView.findViewById(R.id.pop_baidu_name_tv);
		TextView distanceTv=(TextView) infoView.findViewById(R.id.pop_baidu_distance_tv);
		SmallRatBarView ratBarView=(SmallRatBarView) infoView.findViewById(R.id.pop_map_room_ratingbar);
		if (file!=null) {
			Bitmap map=getLocacalBitmap(file.getPath());
			headImgs.setImageBitmap(map);
		}
		headTV.setText(manBean.getNickName());
		distanceTv.setText(manBean.getDistance());
		// evaluate must be an integer string such as "4", otherwise parseInt throws before any
		// marker exists.
		ratBarView.setSelectIndex(Integer.parseInt(manBean.getEvaluate()));
		// The snapshot is taken after every field is set, so the icon shows them; later changes to
		// infoView do not reach this marker.
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(infoView));
		 ooA = new MarkerOptions().position(dealLatLng(Double.parseDouble(manBean.getLatitude()), Double.parseDouble(manBean.getLongitude()))).icon(bitmapDescriptor);
		if (ooA!=null) {
		 if(recoverAppLication.getmBaiduMap()!=null){
			 if(recoverAppLication.getmBaiduMap()!=null){
				Overlay overlay = recoverAppLication.getmBaiduMap().addOverlay(ooA);
					if (overlay != null) {
						final Marker mMarker = (Marker) overlay;
						if(mMarker!=null){
							Bundle bundle = new Bundle();
							// The bean travels with the marker under "info", and the string "2"
							// under "flage", so code holding the Marker can read both back from
							// its extra info.
							bundle.putSerializable("info", manBean);
							bundle.putString("flage", "2");
							mMarker.setExtraInfo(bundle);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!isShowMans){
										mMarker.setVisible(false);
									}
								}
							}, 1000);
						}
					}
			 }
		}
		}
	}
	/**
	 * Measures with UNSPECIFIED in both directions so the view takes its natural size, lays it out
	 * at the origin with that size, and renders its drawing cache into the returned bitmap; this
	 * works for a view never attached to a window.
	 */
	private Bitmap getViewBitmap(View addViewContent) {
		addViewContent.setDrawingCacheEnabled(true);
		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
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

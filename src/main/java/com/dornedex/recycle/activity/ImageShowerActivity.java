/*
 * Shows one image full-screen, chosen by the imgFlag extra: the user avatar, a generated QR code,
 * or a picture from the imagPath extra. onCreate loads the bitmap through loadImage, stretches it
 * to the screen width and two thirds of its height, and shows a loading dialog for two seconds.
 * Any touch reaching the activity closes it.
 */
package com.dornedex.recycle.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.AvatarStore;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.util.LoadingDialog;
import com.lorlebex.recovery.utils.ZXingUtil;

public class ImageShowerActivity extends Activity {

	private int width;
	private int height;
	private Bitmap photo;

	/**
	 * Scales each axis independently, so the aspect ratio is not kept: a 500×250 bitmap drawn at
	 * 1080×1280 is scaled by 2.16 and 5.12.
	 */
	public static Drawable zoomDrawable(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return new BitmapDrawable(newbmp);
	}

	private String userInfoPath = "/mobile/toUserInfo"; //二维码链接路径
	private String imageFlag; //标志判断是哪个图像
	private ImageView imageView;

	// 根据标志加载图片
	private void loadImage() {
		// Falls back to the menicon drawable when no local avatar path is set; an unknown or
		// missing flag leaves photo null.
		if ("user".equals(imageFlag)) {
			if (AvatarStore.localPath != null) {
				photo = BitmapFactory.decodeFile(AvatarStore.localPath);
			} else {
				photo = BitmapFactory.decodeResource(getResources(), R.drawable.menicon);
			}
		} else if ("zxing".equals(imageFlag)) {
			//判断用户是否是公民
			if (UserInfoBean.getInstance().isCitizen()) {
				// Citizens get a plain userId string with a fixed prefix; others get a link to
				// userInfoPath carrying token_id and userId as query parameters.
				String commonQr = "92userId=" + UserInfoBean.getInstance().getUserId();
				photo = ZXingUtil.createQRImage(commonQr, "/sdCard/image");
			} else {
				String urlToEncode = BaseAPI.BASE_URL + userInfoPath
						+ "?token_id=" + UserInfoBean.getInstance().getTokenId()
						+ "&userId=" + UserInfoBean.getInstance().getUserId();
				photo = ZXingUtil.createQRImage(urlToEncode, "/sdCard/image");
			}
		} else if ("baseinfo".equals(imageFlag)) {
			String imgPath = this.getIntent().getStringExtra("imagPath");
			if (!TextUtils.isEmpty(imgPath)) {
				photo = ImageLoaderUtil.loadBitmap(imgPath, imageView);
			} else {
				photo = BitmapFactory.decodeResource(getResources(), R.drawable.menicon);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		imageFlag = this.getIntent().getStringExtra("imgFlag");
		imageView = (ImageView) findViewById(R.id.show_big_image);
		loadImage();
		// With no bitmap the image view keeps its layout default.
		if (photo != null) {
			// Integer division: on a 1920-pixel-high display the image is drawn 1280 pixels high.
			imageView.setImageDrawable(zoomDrawable(photo, width, height * 2 / 3));
		}
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// Closes the dialog after 2000 ms whatever the load did, since loading above already
		// finished synchronously.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
			}
		}, 2000L);


	}

	/**
	 * Any touch not consumed by a view closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			finish();
		return true;
	}
}

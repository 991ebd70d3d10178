/*
 * Shows a QR code that encodes a web registration link for the signed-in user. onCreate sets the
 * layout and title bar from BaseActivity, then initView finds the image view and renders the code
 * before the progress bar is hidden, and the back control closes the screen.
 */
package com.lorlebex.recovery.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.lorlebex.recovery.utils.ZXingUtil;

public class TuiPriceActivity extends BaseActivity {
	private ImageView reImg;
	private TextView nameTv;
	/**
	 * Path appended to BaseAPI.BASE_URL and shared by both links built in getMyZxing.
	 */
	private static String url="/mobile/toWebRegister";
	
	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zxing_my_main);
		initTitleView(getWindow().getDecorView(), R.string.jiangping, this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		mProgressBar.setVisibility(View.GONE);

	}

	private void initView() {
		img = (ImageView) findViewById(R.id.my_zxing_img);
		getMyZxing();
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void getMyZxing() {
		
		// Each link is BaseAPI.BASE_URL plus url with the UserInfoBean user id as tUserId; for
		// user id 42 this query reads ?tUserId=42&userType=2, and the next one ends in userType=1.
		String 	citizenUrl=BaseAPI.BASE_URL + url
		+ "?tUserId="+UserInfoBean.getInstance().getUserId()+"&userType=" + "2";
		String 	recoverUrl= BaseAPI.BASE_URL + url
		+ "?tUserId="+UserInfoBean.getInstance().getUserId()+"&userType=" + "1";
		Bitmap bitmap = ZXingUtil.createQRImage(citizenUrl, "/sdCard");
		img.setImageBitmap(bitmap);
	}

}

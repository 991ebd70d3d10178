/*
 * Shows a QR code for the current user's info page. onCreate sets up the inherited title bar,
 * hides the inherited progress bar and makes the back area close the screen. initView encodes a
 * URL built from BaseAPI.BASE_URL, the info path and the session's token and user id into a bitmap
 * shown in the image view.
 */
package com.lorlebex.recovery.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.lorlebex.recovery.utils.ZXingUtil;

public class RecoverInfoZingActivity extends BaseActivity {

	private ImageView img;
	private String url="/mobile/toUserInfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_user_info);
		initTitleView(getWindow().getDecorView(), R.string.user_info_zxing, this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		mProgressBar.setVisibility(View.GONE);
		finishMySelf();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		img=(ImageView) findViewById(R.id.user_info_zxing_img);
		getMyZxing();
	}
	
	/**
	 * 根据url生成二维码
	 */
	private void getMyZxing(){
		// The encoded text is BASE_URL followed by
		// /mobile/toUserInfo?token_id=<token>&userId=<userId>, with both values appended as they
		// are, without URL encoding.
		Bitmap b = ZXingUtil.createQRImage(BaseAPI.BASE_URL+url+"?token_id="+
		                              UserInfoBean.getInstance().getTokenId()+
		                              "&userId="+UserInfoBean.getInstance().getUserId(), "/sdCard/image");
		img.setImageBitmap(b);
	}
	
	/**
	 * finish当前activity
	 */
	private void finishMySelf(){
		backll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}

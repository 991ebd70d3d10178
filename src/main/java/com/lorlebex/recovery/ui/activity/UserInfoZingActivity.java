/*
 * Shows a QR code for the signed-in user. onCreate sets the layout and title, initView finds the
 * image view and renders the code, then the progress bar is hidden and the back control is set to
 * finish the screen.
 */
package com.lorlebex.recovery.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.lorlebex.recovery.utils.ZXingUtil;

public class UserInfoZingActivity extends BaseActivity {

	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zxing_user_info);
		initTitleView(getWindow().getDecorView(), R.string.user_info_zxing,
				this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		mProgressBar.setVisibility(View.GONE);
		finishMySelf();

	}

	private void initView() {
		img = (ImageView) findViewById(R.id.user_info_zxing_img);
		getMyZxing();

	}

	private void getMyZxing() {
		// The content is the fixed text shown, joined with no separator to userId= and the id from
		// UserInfoBean; the path argument is passed straight to ZXingUtil.
		Bitmap bitmap = ZXingUtil.createQRImage(
				"92" + "userId=" + UserInfoBean.getInstance().getUserId()
					, "/sdCard/image");
		img.setImageBitmap(bitmap);
	}

	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
}

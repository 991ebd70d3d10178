/*
 * Binds a points card to the current user, either typed in or filled from a QR scan. The scan
 * opens CaptureActivity with request code 208, and a result code of 208 puts the scanned "result"
 * text in the field. The header save view, relabelled "绑定", sends the card number with the user's
 * token and id. On success the card is stored in UserInfoBean and returned to the caller under
 * "idNumber" with result code 500, and the screen closes.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.zxing.CaptureActivity;
import com.lorlebex.recovery.api.BindCardAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class JiFenActivity extends BaseActivity implements View.OnClickListener {

	private EditText pointNumEdit;
	private AutoLinearLayout backLayout;
	private ImageView scanButton;
	private boolean isBinding = false;
	private String integralCard;

	private void bindClickListeners() {
		headSaveView.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	/**
	 * Opens the soft keyboard on entry so the card number can be typed at once.
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		integralCard = intent.getStringExtra("integralCard");
		showKeyboard();
	}

	private void initViews() {

		initTitleBar(getWindow().getDecorView(),R.string.user_info_tilte_jfhh);
		headSaveView.setText("绑定");
		/*返回*/
		backLayout = (AutoLinearLayout) findViewById(R.id.head_come_back_ll);
		/*扫一扫*/
		scanButton = (ImageView) findViewById(R.id.jf_saoyisao);
		/*积分卡号码*/
		pointNumEdit = (EditText) findViewById(R.id.user_info_point_num);
	}

	/**
	 * An empty field does nothing and shows no message. The card is stored in UserInfoBean and the
	 * field disabled only after the server reports success.
	 */
	private void bindCard() {
		/*绑定积分卡*/
		final String cardNo = pointNumEdit.getText().toString();
		if (!TextUtils.isEmpty(cardNo)) {
			BindCardAPI.bindCard(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), cardNo, new
					HttpResponseHandler(JiFenActivity.this, true) {

						@Override
						public void doSuccess(boolean success, String json) {
							if (success) {
								ToastUtil.getInstance(JiFenActivity.this).showToast(Toast.LENGTH_LONG, R.string.bind_card_success);
								pointNumEdit.setEnabled(false);
								UserInfoBean.getInstance().setIntegralCard(cardNo);
								headSaveView.setVisibility(View.INVISIBLE);
								headSaveView.setVisibility(View.INVISIBLE);
								Intent data = new Intent();
								data.putExtra("idNumber", cardNo);
								// The caller must check for 500 rather than RESULT_OK to read
								// "idNumber".
								setResult(500, data);
								finish();
							}
						}
					});
		}
	}

	private void openScanner() {
		/*扫一扫二维码*/
		Intent intent = new Intent(JiFenActivity.this, CaptureActivity.class);
		// The "info_flage" extra is read by CaptureActivity.
		intent.putExtra("info_flage", "info");
		startActivityForResult(intent, 208);
	}

	/**
	 * Waits 300 ms on a Timer thread, then asks the input method to show the keyboard for
	 * pointNumEdit.
	 */
	public void showKeyboard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) pointNumEdit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(pointNumEdit, 0);
			}
		}, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 208:
				if (resultCode == 208) {
					pointNumEdit.setText(data.getStringExtra("result"));
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.jf_saoyisao:
				openScanner();
				break;
			case R.id.head_save_tv:
				bindCard();
				break;
			case R.id.head_come_back_ll:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen);
		initViews();
		loadIntentData();
		bindClickListeners();
	}
}

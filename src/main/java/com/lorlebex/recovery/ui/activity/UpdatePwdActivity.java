/*
 * Lets the signed-in user change their password. A button click reads the three fields and checks
 * that each is nonempty and at least six characters. It then checks that the new and confirmation
 * values match, and only after that sends the old and new passwords with the user's token and
 * phone through PwdUpdateAPI. On a reported success it shows a message, opens LoginActivity and
 * finishes this screen. A touch that reaches the activity hides the soft keyboard.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.PwdUpdateAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.view.MyNewTextWatcher;

/**
 *修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText oldPwd;
	private EditText newPwd;
	private EditText sureNewPwd;
	private Button btn;
	private String newPwdStr;
	private String oldpwdStr;
	private String sureNewPwdStr;
	/**
	 * Held from construction; the request takes its token id and phone from this instance.
	 */
	private UserInfoBean userInfo = UserInfoBean.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alter_pwd_main);
		initTitleView(getWindow().getDecorView(), R.string.udapte_pwd,
				UpdatePwdActivity.this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		mProgressBar.setVisibility(View.GONE);
		
		finishMySelf();

	}

	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	private void initView() {
		oldPwd = (EditText) findViewById(R.id.update_info_editText_oldPwd);
		newPwd = (EditText) findViewById(R.id.update_info_new_editText);
		sureNewPwd = (EditText) findViewById(R.id.update_info_new_sure_editText);
		btn = (Button) findViewById(R.id.user_update_btn_pwd);
		btn.setOnClickListener(this);

		oldPwd.addTextChangedListener(new MyNewTextWatcher(oldPwd, this));
		newPwd.addTextChangedListener(new MyNewTextWatcher(newPwd, this));
		sureNewPwd.addTextChangedListener(new MyNewTextWatcher(sureNewPwd,
				this));
	}

	/**
	 * Asks the input manager to hide the keyboard for each field's window, then returns true so
	 * the touch counts as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent m) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oldPwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(newPwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(sureNewPwd.getWindowToken(), 0);
		return true;
	}

	/**
	 * 获取所有的值
	 */
	private void getAllValues() {
		// Values are trimmed, so a field holding only spaces counts as empty and surrounding
		// spaces are never sent.
		oldpwdStr = oldPwd.getText().toString().trim();
		newPwdStr = newPwd.getText().toString().trim();
		sureNewPwdStr = sureNewPwd.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		updatePwdHttp();
	}

	/**
	 * 修改密码请求HTTP
	 */
	private void updatePwdHttp() {
		getAllValues();
		// The checks short-circuit in this order, so only the first failing rule shows a toast;
		// for example, an empty old password stops before the new fields are looked at, and the
		// match check runs only once all three lengths pass.
		if (checkNotNull(oldpwdStr, R.string.update_old_pwd_not_null)
				&& checkNotNull(newPwdStr, R.string.update_new_pwd_not_null)
				&& checkNotNull(sureNewPwdStr,
						R.string.update_new_pwd_sure_not_null) && makeSurePwdIsRight()) {
			updatePwdFinal();
		}
	}

	private void updatePwdFinal() {
		// The progress bar is hidden again only in the success branch below.
		mProgressBar.setVisibility(View.VISIBLE);
		PwdUpdateAPI.pwdUpdate(userInfo.getTokenId(), userInfo.getPhone(),
				oldpwdStr, newPwdStr, new HttpResponseHandler(this) {

					@Override
					public void doSuccess(boolean isSuccess, String json) {
						// Nothing happens here when isSuccess is false.
						if (isSuccess) {
							mProgressBar.setVisibility(View.GONE);
							ToastUtil.getInstance(UpdatePwdActivity.this)
									.showToast(Toast.LENGTH_LONG,
											R.string.update_new_pwd_sure_success);
							Intent intent = new Intent(UpdatePwdActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
	}

	/**
	 * 判断确认密码与新密码是否一样
	 */
	private boolean makeSurePwdIsRight() {
		boolean isRight = true;
		// Compares the trimmed strings exactly, case included; both already passed the length
		// check.
		if (!newPwdStr.equals(sureNewPwdStr)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,
					R.string.update_new_pwd_sure_not_same);
			isRight = false;
		}
		return isRight;
	}

	/**
	 * 判断密码是否满足条件
	 * 
	 * @param value
	 * @param id
	 */
	private boolean checkNotNull(String value, int id) {
		// An empty or null value shows the caller's message id; a nonempty value shorter than six,
		// such as a five-character entry, shows the shared too-short message instead. Returns true
		// only for six or more characters.
		boolean isRight = true;
		if (!TextUtils.isEmpty(value)) {
			if (value.length() < 6) {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,
						R.string.update_new_pwd_sure_not_right);
				isRight = false;
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
			isRight = false;
		}
		return isRight;
	}
}

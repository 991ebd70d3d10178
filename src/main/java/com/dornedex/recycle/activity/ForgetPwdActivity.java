/*
 * Resets a forgotten or changed password in two server steps after local checks. The user requests
 * an SMS code for a phone number, then submits code, new password and confirmation; submitForm
 * validates them in order and calls forgetPwd. Only on its success does resetPassword send
 * updatePassword and store the returned login JSON. The regType extra from the caller picks the
 * title and whether RESULT_OK is set on finishing.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.TimeButton;
import com.dornedex.recycle.net.AccountApi;
import com.lorlebex.recovery.api.ForgetPwdAPDI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.VialidateCodeAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEditText, pwdEditText;
	private EditText confirmPwdEditText, codeEditText;
	private String phone, code;
	private String password, confirmPassword;
	private TimeButton getCodeButton;
	private MyImageButtton submitButton;
	private String getCodeText, resendText;
	/**
	 * Overwritten in initViews by the caller's regType extra; "1" picks the login_forget title,
	 * "2" also sets RESULT_OK on success, and a missing extra leaves it null, which takes the
	 * modify title.
	 */
	private String regType = "1";
	/**
	 * Passed as the first argument of updatePassword.
	 */
	private String modifyType = "2";

	/**
	 * Replaces the stored login JSON and saved phone with the new values and drops any stored pwd
	 * entry, then clears the UserInfoBean singleton and calls init on a fresh instance, after the
	 * preferences are written.
	 */
	private void saveLoginInfo(String json) {
		PrefsUtil.remove("loginJson");
		PrefsUtil.putString("loginJson", json);
		PrefsUtil.putString("phoneSave", phone);
		PrefsUtil.remove("pwd");
		UserInfoBean.clear();
		UserInfoBean.getInstance().init();
	}

	/**
	 * Shows the given message and returns false for null or empty input.
	 */
	private boolean checkNotEmpty(String value, int messageId) {
		boolean valid = true;
		if (TextUtils.isEmpty(value)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, messageId);
			valid = false;
		}
		return valid;
	}

	/**
	 * value must not be null; resetPassword runs checkNotEmpty first.
	 */
	private boolean checkMinLength(String value, int minLen, int messageId) {
		boolean valid = true;
		if (value.length() < minLen) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, messageId);
			valid = false;
		}
		return valid;
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
	}

	/**
	 * Empty input and a number PhoneValidator rejects get different short toasts; only a non-empty
	 * valid number returns true.
	 */
	private boolean checkPhone(String phone) {
		boolean valid = false;
		if (!TextUtils.isEmpty(phone)) {
			if (!PhoneValidator.isValid(phone)) {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_right);
			} else {
				valid = true;
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_null);
		}
		return valid;
	}

	/**
	 * Empty input shows msgId, so the caller picks which field is named; any length under 6 shows
	 * the same too-short message, e.g. 12345 fails and 123456 passes.
	 */
	private boolean checkPassword(String pwd, int msgId) {
		boolean valid = false;
		if (!TextUtils.isEmpty(pwd)) {
			if (pwd.length() < 6) {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_right);
			} else {
				valid = true;
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, msgId);
		}
		return valid;
	}

	/**
	 * When the current user has a phone it is filled in and locked, so the code and the reset go
	 * to that number.
	 */
	private void initPhone() {
		String phone = UserInfoBean.getInstance().getPhone();
		if (!TextUtils.isEmpty(phone)) {
			phoneEditText.setEnabled(false);
			phoneEditText.setText(phone);
		}
	}


	private void initViews() {
		regType = getIntent().getStringExtra("regType");
		// "1".equals is used so a null regType simply gives the modify title.
		int titleTextId = "1".equals(regType) == true ? R.string.login_forget
				: R.string.modify_psw_info;
		initTitleBar(getWindow().getDecorView(), titleTextId, this);
		phoneEditText = (EditText) findViewById(R.id.phone_editText_user_for_pwd);
		phoneEditText.addTextChangedListener(new MyNewTextWatcher(phoneEditText, this));
		pwdEditText = (EditText) findViewById(R.id.pwd_editText_user_for_pwd);
		pwdEditText.addTextChangedListener(new MyNewTextWatcher(pwdEditText, this));
		codeEditText = (EditText) findViewById(R.id.code_editText_user_for_pwd);
		codeEditText.addTextChangedListener(new MyNewTextWatcher(codeEditText, this));
		getCodeButton = (TimeButton) findViewById(R.id.clickObtainCode_btn);
		confirmPwdEditText = (EditText) findViewById(R.id.pwd_editText_user_for_pwd_again);
		confirmPwdEditText.addTextChangedListener(new MyNewTextWatcher(confirmPwdEditText, this));
		submitButton = (MyImageButtton) findViewById(R.id.zhuce_sure_btn_for_pwd);
		resendText = getResources().getString(R.string.zhuc_getcode_re_send);
		getCodeText = getResources().getString(R.string.zhuc_getcode);
		// Countdown length is 60 * 1000 = 60000 ms; the button shows getCodeText before and
		// resendText after starting.
		getCodeButton.setTextAfter(resendText)
				.setTextBefore(getCodeText).setLenght(60 * 1000L);
	}


	/**
	 * The checks are nested so only the first failure shows a toast: code, phone, password,
	 * confirmation, then equality. A successful forgetPwd only triggers resetPassword; nothing is
	 * saved at this stage.
	 */
	private void submitForm() {
		readInputs();
		if (checkNotEmpty(code, R.string.code_not_null)) {
			if (checkPhone(phone)) {
				if (checkPassword(password, R.string.pwd_not_null)) {
					if (checkPassword(confirmPassword, R.string.update_new_pwd_sure_not_null)) {
						if (checkPasswordsMatch()) {
							ForgetPwdAPDI.forgetPwd(phone, code, password, new HttpResponseHandler(this) {
								@Override
								public void doSuccess(boolean success, String body) {
									if (success) {
										resetPassword();
									}
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Re-reads phone and password from the fields instead of reusing the validated values, so they
	 * are checked again with the same six-character minimum before updatePassword.
	 */
	private void resetPassword() {
		phone = phoneEditText.getText().toString().trim();
		password = pwdEditText.getText().toString().trim();
		if (checkPhone(phone)) {
			if (checkNotEmpty(password, R.string.pwd_not_null)) {
				if (checkMinLength(password, 6, R.string.update_new_pwd_sure_not_right)) {
					AccountApi.updatePassword(modifyType, phone, password, new HttpResponseHandler(this, false) {
						@Override
						public void doSuccess(boolean success, String resultJsonValue) {
							if (success) {
								saveLoginInfo(resultJsonValue);
								ToastUtil.getInstance(ForgetPwdActivity.this).showToast(Toast.LENGTH_LONG,
										R.string.for_pwd_success);
								// Only callers that passed regType "2" receive RESULT_OK; others
								// just see the screen close.
								if ("2".equals(regType)) {
									Intent intent = new Intent(ForgetPwdActivity.this, UserInfoActivity.class);
									setResult(RESULT_OK, intent);
								}
								finish();
							} else {
								ToastUtil.getInstance(ForgetPwdActivity.this).showToast(Toast.LENGTH_LONG,
										R.string.for_pwd_fail);
							}
						}
					});
				}
			}
		}
	}


	/**
	 * password must be non-null; submitForm calls this only after checkPassword passed.
	 */
	private boolean checkPasswordsMatch() {
		boolean valid = true;
		if (!password.equals(confirmPassword)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_same);
			valid = false;
		}
		return valid;
	}

	/**
	 * All four fields are trimmed, so surrounding spaces never count toward the six-character
	 * minimum.
	 */
	private void readInputs() {
		phone = phoneEditText.getText().toString().trim();
		code = codeEditText.getText().toString().trim();
		password = pwdEditText.getText().toString().trim();
		confirmPassword = confirmPwdEditText.getText().toString().trim();
	}

	/**
	 * With a valid phone the countdown is enabled and the code is requested; on a failed response
	 * the button is stopped, made clickable and relabelled so the user can retry.
	 */
	private void requestVerifyCode() {
		phone = phoneEditText.getText().toString().trim();
		if (checkPhone(phone)) {
			getCodeButton.setCountdownEnabled(true);
			VialidateCodeAPI.getVialidateCodeByForPwd(phone, new HttpResponseHandler(this) {
				@Override
				public void doSuccess(boolean success, String body) {
					if (!success) {
						getCodeButton.setClickable(true);
						getCodeButton.setStopTheBtn();
						getCodeButton.setTextBefore(getCodeText);
						ToastUtil.getInstance(ForgetPwdActivity.this).showToast(Toast.LENGTH_SHORT, "获取验证码失败");
					}
				}
			});
		} else {
			// For an invalid phone the countdown is disabled and the button reset is posted 30 ms
			// later, so it runs after the current click dispatch has finished.
			getCodeButton.setCountdownEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getCodeButton.setClickable(true);
					getCodeButton.setStopTheBtn();
					getCodeButton.setTextBefore(getCodeText);
				}
			}, 30L);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initViews();
		initPhone();
		bindListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_come_back_ll:
				this.finish();
				break;
			case R.id.clickObtainCode_btn:
				requestVerifyCode();
				break;
			case R.id.zhuce_sure_btn_for_pwd:
				submitForm();
				break;
			default:
				break;
		}
	}


	/**
	 * Touches no view consumed hide the soft keyboard for all four fields and are reported as
	 * handled.
	 */
	@Override
	public  boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pwdEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(confirmPwdEditText.getWindowToken(), 0);
		return true;
	}
}

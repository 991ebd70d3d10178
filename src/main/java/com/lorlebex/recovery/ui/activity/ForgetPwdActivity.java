/*
 * Resets an account password from a phone number, a verification code and a new password typed
 * twice. At start it asks the server how long the code button should count down. Tapping that
 * button checks the phone and requests a code, and the reply sets the countdown again. Tapping
 * finish copies all four inputs into fields, checks them in order and submits them through
 * ForgetPwdAPDI. A success closes the screen with a toast.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.ForgetPwdAPDI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.VialidateCodeAPI;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.TimeButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements OnClickListener {
	
	private EditText phoneEditText;
	private EditText pwdEditText;
	private EditText agianPwdEditText;
	private EditText validateCodeEt;
	private TimeButton getCodeBtn;
	private MyImageButtton finishBtn;
	
	private String phone;
	private String validateCode;
	private String pwd;
	private String rePwd;
	/**
	 * Labels handed to the TimeButton as its after and before texts. They are loaded in initView
	 * before the first network call that uses them.
	 */
	String after,before;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initTitleView(getWindow().getDecorView(), R.string.login_forget, this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		// Gives the title bar's back area a listener that only closes the screen and submits
		// nothing.
		finishMySelf();
	}
	
	private void finishMySelf() {
		backll.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		phoneEditText=(EditText) findViewById(R.id.phone_editText_user_for_pwd);
		phoneEditText.addTextChangedListener(new MyNewTextWatcher(phoneEditText, this));
		pwdEditText=(EditText) findViewById(R.id.pwd_editText_user_for_pwd);
		pwdEditText.addTextChangedListener(new MyNewTextWatcher(pwdEditText, this));
		validateCodeEt=(EditText) findViewById(R.id.code_editText_user_for_pwd);
		validateCodeEt.addTextChangedListener(new MyNewTextWatcher(validateCodeEt, this));
		getCodeBtn=(TimeButton) findViewById(R.id.clickObtainCode_btn);
		agianPwdEditText=(EditText) findViewById(R.id.pwd_editText_user_for_pwd_again);
		agianPwdEditText.addTextChangedListener(new MyNewTextWatcher(agianPwdEditText, this));
		finishBtn=(MyImageButtton) findViewById(R.id.zhuce_sure_btn_for_pwd);
		getCodeBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		after=getResources().getString(R.string.zhuc_getcode_re_send);
		before=getResources().getString(R.string.zhuc_getcode);
		
		// Called last in initView, so after and before are already set when the reply arrives.
		getTimeFromHttp();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);		
		imm.hideSoftInputFromWindow(pwdEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(validateCodeEt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(agianPwdEditText.getWindowToken(), 0);
		return true;
	}
	
	private void getTimeFromHttp() {
		VialidateCodeAPI.getVialidateTime(new HttpResponseHandler(this, false) {

			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					try {
						JSONArray array=new JSONArray(json);
						JSONObject obj=array.optJSONObject(0);
						String time=obj.getString("number");
						getCodeBtn.setTextAfter(after).setTextBefore(before).setLenght(Integer.parseInt(time)*1000);
						mProgressBar.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else {
					getCodeBtn.setTextAfter(after).setTextBefore(before).setLenght(60*1000L);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clickObtainCode_btn:
			getValidateCode();
			break;
		case R.id.zhuce_sure_btn_for_pwd:
			getPassword();
			break;
		}
	}
	
	private void getPassword() {
		// Fields are re-read on every tap, so validation always sees the current text, trimmed.
		getAllValues();
		// The checks short-circuit left to right, so only the first failing input shows a toast.
		// The code must be non-empty, the phone valid, and both passwords at least 6 characters
		// long.
		if (checkNotNull(validateCode, R.string.code_not_null) && checkPhone(phone)
				&& checkPwdNotNull(pwd, R.string.pwd_not_null) 
				&& checkPwdNotNull(rePwd, R.string.update_new_pwd_sure_not_null)) {
			// Equality is checked only after both passwords pass the length rule. For example
			// "abc123" against "abc124" shows the mismatch toast and nothing is sent.
			if (makeSurePwdIsRight()) {
				ForgetPwdAPDI.forgetPwd(phone, validateCode, pwd, new HttpResponseHandler(this) {
					@Override
					public void doSuccess(boolean isSuccess, String json) {
						// There is no branch for a failed reply here, so the screen stays open and
						// the inputs are kept.
						if (isSuccess) {
							ToastUtil.getInstance(ForgetPwdActivity.this).showToast(Toast.LENGTH_LONG, R.string.for_pwd_success);
							finish();
						}
					}
				});
			}
		}
	}

	private boolean makeSurePwdIsRight() {
		boolean result=true;
		if (!pwd.equals(rePwd)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_same);
			result=false;
		}
		return result;
	}

	private void getAllValues() {
		phone=phoneEditText.getText().toString().trim();
		validateCode=validateCodeEt.getText().toString().trim();
		pwd=pwdEditText.getText().toString().trim();
		rePwd=agianPwdEditText.getText().toString().trim();
	}
	
	/**
	 * Returns false and shows the toast for id only when the value is empty. There is no length
	 * rule here.
	 */
	private boolean checkNotNull(String value,int id) {
		boolean result=true;
		if (TextUtils.isEmpty(value)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
			result=false;
		}
		return result;
	}
	
	/**
	 * Returns true only for a non-empty value of 6 or more characters. An empty value shows the
	 * toast for id. A short one, e.g. "12345", shows the shared length message whatever id is.
	 */
	private boolean checkPwdNotNull(String value,int id) {
		boolean result=false;
		if (!TextUtils.isEmpty(value)) {
			if (value.length()<6) {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_right);
			}else {
				result=true;
			}
		}else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
		}
		return result;
	}
	
	/**
	 * Reads only the phone field, then requests a code for it when checkPhone passes.
	 */
	private void getValidateCode() {
		mProgressBar.setVisibility(View.VISIBLE);
		phone=phoneEditText.getText().toString().trim();
		if (checkPhone(phone)) {
			VialidateCodeAPI.getVialidateCodeByForPwd(phone, new HttpResponseHandler(this) {
				
				@Override
				public void doSuccess(boolean isSuccess, String json) {
					if (isSuccess) {

						try {
							JSONObject obj=new JSONObject(json);
							// "validate_time" is in seconds, so "90" becomes a 90000 ms countdown
							// on the button.
							String time=obj.getString("validate_time");
							// the response must carry a validate_code field
							obj.getString("validate_code");
							getCodeBtn.setTextAfter(after).setTextBefore(before).setLenght(Integer.parseInt(time)*1000);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mProgressBar.setVisibility(View.GONE);
					}else {
						getCodeBtn.setClickable(true);
						getCodeBtn.setStopTheBtn();
						getCodeBtn.setTextBefore(before);
						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * An empty phone gets the phone_not_null toast and a rejected format gets phone_not_right.
	 * Returns true only when PhoneValidator accepts the number.
	 */
	private boolean checkPhone(String phone) {
		boolean result=false;
		if (!TextUtils.isEmpty(phone)) {
			if (PhoneValidator.isValid(phone)) {
				result=true;
			}else {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_right);
			}
		}else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_null);
		}
		return result;
	}
}

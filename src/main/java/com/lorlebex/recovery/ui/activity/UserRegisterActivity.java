/*
 * Drives the new-user registration screen. On creation it starts location tracking, fetches the
 * resend-countdown length and a scrolling notice from the server, and wires the phone, password
 * and code fields. Tapping the code button checks the phone and requests a code. Tapping the
 * confirm button re-reads all three fields, checks them in order and submits them with the type
 * extra and whatever latitude and longitude the location listener has stored by then. Location,
 * countdown and notice all arrive asynchronously and independently of each other.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.UserRegisterAPI;
import com.lorlebex.recovery.api.VialidateCodeAPI;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.PhoneValidator;
import android.util.Log;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.TimeButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 新用户注册页面
 * **/
public class UserRegisterActivity extends BaseActivity implements OnClickListener {

	private TimeButton getCodeBtn;
	private MyImageButtton finishBtn;
	private EditText phoneEditText, pwdEditText, validateCodeEt;
	private String phone,pwd,validateCode;
	private TextView marqueeText,lawTV,ysTV;
	Animation inFromRight,outtoLeft;
	/**
	 * Filled from the intent extra keyed by registerStrSty and passed unchanged to the register
	 * call; null when the extra is absent, since getStringExtra returns null.
	 */
	private String type = "";
	private String registerStrSty = "registerType";
	RecoveryApplication app = RecoveryApplication.getInstance();
	int count = 300000;
	
	/**
	 * after and before are the code button's labels, loaded in initView; time holds the countdown
	 * length in seconds as returned by the server.
	 */
	String after,before,time;
	Handler h = new Handler();
	/**
	 * Set as strings by the location listener; both stay null until the first fix arrives, and
	 * null is what the register call then receives.
	 */
	String longitude,latitude;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.register_user);
		// Needs no views, because the listener only writes fields that are read later at submit
		// time.
		getPositionLatAndLng();
		// Must run before the next line and before finishMySelf, since initTitleView assigns
		// bactMainTv, backll and mProgressBar.
		initTitleView(getWindow().getDecorView(), R.string.back_zhuc, this);
		bactMainTv.setText(R.string.main_a_str);
		type = getIntent().getStringExtra(registerStrSty);
		initView();
		getRegisterInfo();
		finishMySelf();
	}

	private void finishMySelf() {
		// backll is only assigned by initTitleView, so this must run after it.
		backll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**初始化控件**/
	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.phone_editText_user);
		phoneEditText.addTextChangedListener(new MyNewTextWatcher(phoneEditText, this));
		pwdEditText = (EditText) findViewById(R.id.pwd_editText_user);
		pwdEditText.addTextChangedListener(new MyNewTextWatcher(pwdEditText, this));
		validateCodeEt = (EditText) findViewById(R.id.code_editText_user);
		validateCodeEt.addTextChangedListener(new MyNewTextWatcher(validateCodeEt, this));
		getCodeBtn = (TimeButton) findViewById(R.id.getcode_btn_user);
		finishBtn= (MyImageButtton) findViewById(R.id.zhuce_sure_btn);
		marqueeText = (TextView)findViewById(R.id.autoScrollTextView_tv);
		
		lawTV = (TextView)findViewById(R.id.lawy_new_tv);
		ysTV = (TextView)findViewById(R.id.sy_tiaokuang_new_tv);
		lawTV.setText("法律声明");
		ysTV.setText("隐私条款");
		lawTV.setOnClickListener(this);
		ysTV.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		// after and before must be loaded before getTimeFromHttp, because its callback hands them
		// to the button.
		after = getResources().getString(R.string.zhuc_getcode_re_send);
    	before = getResources().getString(R.string.zhuc_getcode);
		getTimeFromHttp();
	}
	private void getTimeFromHttp() {
		VialidateCodeAPI.getVialidateTime(new HttpResponseHandler(this) {
			
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					try {
						// The response is a JSON array whose first object's "number" field gives
						// seconds; for example "90" becomes a 90000 ms countdown. A JSONException
						// is only printed, leaving the button and progress bar as they were.
						JSONObject obj = new JSONArray(json).optJSONObject(0);
						time = obj.getString("number");
						getCodeBtn.setTextAfter(after).
				                setTextBefore(before).setLenght(Integer.parseInt(time)*1000);
						mProgressBar.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// When the request fails, the countdown falls back to 60 seconds.
					getCodeBtn.setTextAfter(after).
	                setTextBefore(before).setLenght(60*1000);
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_btn_user:
			getValidateCode();
			break;
		case R.id.zhuce_sure_btn:
			finishZhuce();
			break;
		case R.id.lawy_new_tv:
			Intent intent = new Intent(this,AdviceForYouActivity.class);
			// The same target screen is used for both links; the "service_flage" extra picks the
			// content, "2" here and "1" for the privacy terms.
			intent.putExtra("service_flage", "2");
			startActivity(intent);
			break;
		case R.id.sy_tiaokuang_new_tv:
			Intent intents = new Intent(this,AdviceForYouActivity.class);
			intents.putExtra("service_flage", "1");
			startActivity(intents);
			break;

			default:
			break;
		}
	}
	/**请求验证码*/
	private void getValidateCode() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Read and trimmed fresh on each tap; no request is sent unless checkPhone passes, which
		// shows its own toast.
		phone = phoneEditText.getText().toString().trim();
		if (checkPhone(phone)) {
			VialidateCodeAPI.getVialidateCode(phone, new HttpResponseHandler(this) {
				@Override
				public void doSuccess(boolean isSuccess, String json) {
					if (isSuccess) {
						Log.e("kecai", "json---fffff---"+json);
					}else {
						// 出现错误让按钮可以继续点击；
						getCodeBtn.setClickable(true);
						// Stops the running countdown and restores the first-request label so a
						// retry looks like a fresh request.
						getCodeBtn.setStopTheBtn();
						getCodeBtn.setTextBefore(before);
					}
					mProgressBar.setVisibility(View.GONE);
				}
			});
		}
	}
	/**完成注册*/
	private void finishZhuce() {
		// checkAllValues refreshes phone, validateCode and pwd first, so the register call always
		// sends the current field text.
		if (checkAllValues()) {
			UserRegisterAPI.register(phone, validateCode, pwd, "", "", type,latitude,longitude, new HttpResponseHandler(this) {
				@Override
				public void doSuccess(boolean isSuccess,String json) {
					if(isSuccess){
						// Only a successful response shows the toast and closes the screen; a
						// failure leaves the form as it is.
						ToastUtil.getInstance(UserRegisterActivity.this).showToast(Toast.LENGTH_LONG,R.string.register_success);
						UserRegisterActivity.this.finish();
					}
				}
				});
		}
	}
	/**检测所有字段是否都填写正确*/
	private boolean checkAllValues() {
		getAllValues();
		// && stops at the first failing check, so only one toast appears, in the order phone,
		// code, password.
		return checkPhone(phone)&&checkNotNull(validateCode, R.string.code_not_null)&&checkPwdNotNull(pwd, R.string.pwd_not_null);
	}
	/**
	 * Returns false and shows the toast given by id when value is null or empty.
	 */
	private boolean checkNotNull(String value,int id){
		boolean b = true;
		if (TextUtils.isEmpty(value)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
			b = false;
		} 
		return b;
	}
	/**
	 * The password must have at least six characters after trimming. For example "abc12" (5) shows
	 * the password-rule toast and returns false, while an empty value shows the toast passed as
	 * id.
	 */
	private boolean checkPwdNotNull(String value,int id){
		boolean b = false;
		if (!TextUtils.isEmpty(value)) {
			if(value.length() < 6){
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,R.string.update_new_pwd_sure_not_right);
			}else {
				b = true;
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
			b = false;
		}
		return b;
	}
	/**获取所有用户填写的信息*/
	private void getAllValues() {
		// Trimming means surrounding spaces count neither toward the phone check nor toward the
		// six-character password minimum.
		phone = phoneEditText.getText().toString().trim();
		validateCode = validateCodeEt.getText().toString().trim();
		pwd = pwdEditText.getText().toString().trim();
	}
	/**校验输入是否正确*/
	private boolean checkPhone(String phone) {
		boolean b =false;
		if (!TextUtils.isEmpty(phone)) {
			if(PhoneValidator.isValid(phone)){
				b = true;
			}else {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_right);
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_null);
		}
		return b;
	}
	/**获取当前经纬度*/
	private void getPositionLatAndLng() {
		// Both init calls run on the shared application object; if getmLocClient still returns
		// null, no listener is registered and the coordinates stay null.
		app.initLocation();
		app.initMapLocClient();
		if(app.getmLocClient() != null){
			app.getmLocClient().registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each fix overwrites the previous one, so the latest position before submission
				// is sent.
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
				Log.e("kecai",latitude+"==位置==="+longitude);
			}
		});
		}
	}
	private void getRegisterInfo() {
		UserRegisterAPI.getRegisterInfo(new HttpResponseHandler(this) {
			@Override
			public void doSuccess(boolean isSuccess,String json) {
				if(isSuccess){
					try {
						// optString returns an empty string when "content" is missing, so the
						// marquee is then cleared rather than failing.
						JSONObject obj = new JSONArray(json).optJSONObject(0);
			    	    String content= obj.optString("content");
			    	    marqueeText.setText(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the keyboard for all three fields; returning
		// true marks the event as handled.
		InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0); 
	    imm.hideSoftInputFromWindow(pwdEditText.getWindowToken(), 0); 
	    imm.hideSoftInputFromWindow(validateCodeEt.getWindowToken(), 0);
		return true;
	}
	
	
}

/*
 * Logs a user in with phone and password. On creation it also refreshes the local category table
 * and the "updatedistance" preference from the server. The "loginout" extra decides where leaving
 * goes: "out" opens MainTabHostActivity, anything else just finishes. A successful login stores
 * the response and phone in preferences, rebuilds UserInfoBean, then opens the main tab host.
 * onResume refills the phone field from the saved value.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.HttpDealPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.RecoverSSAPI;
import com.lorlebex.recovery.api.UpdateDistanceAPI;
import com.lorlebex.recovery.bean.Category;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.JsonUtil;
import android.util.Log;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.db.DBServer;
import com.lorlebex.recovery.view.ClearEditText;
import com.lorlebex.recovery.view.MyImageButtton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {

	private ClearEditText phoneEditText;
	private EditText pwdEditText;
	private MyImageButtton loginBtn;
	private TextView recRegisterTv;
	private TextView userRegisterTv;
	private TextView forgetPwdTv, toMainTV;
	/**
	 * Extra key passed to UserRegisterActivity. The rec register link sends "1" and the user
	 * register link sends "2".
	 */
	private String registerStrSty = "registerType";

	private String phone;
	private String pwd;
	/**
	 * Holds the "loginout" extra. "out" makes back and the to-main link open the main screen
	 * instead of just finishing.
	 */
	private String from;
	DBServer db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra("loginout");
		// Both requests start before the layout is set. Their callbacks write only to the database
		// and preferences, never to views.
		updateTable();
		getUpdateDistance();
		setContentView(R.layout.login);
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back routes the same way as the to-main link, and the key is still passed on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("out".equals(from)) {
				toMainActivity();
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String pwdStr = PrefsUtil.getString("pwd", null);
		String phoneStr = PrefsUtil.getString("phonesave", null);
		Log.e("kecai", phoneStr + "--登录--");
		// A saved phone takes precedence, and the password field is filled only when no phone is
		// saved. saveShard removes "pwd", so after a login only the phone comes back.
		if (!TextUtils.isEmpty(phoneStr)) {
			phoneEditText.setText(phoneStr);
		} else {
			if (!TextUtils.isEmpty(pwdStr)) {
				pwdEditText.setText(pwdStr);
			}
		}
	}
	

	private void initView() {
		phoneEditText = (ClearEditText) findViewById(R.id.login_phone_editText);
		pwdEditText = (EditText) findViewById(R.id.login_pwd_editText);
		loginBtn = (MyImageButtton) findViewById(R.id.login_btn_mybtn);
		userRegisterTv = (TextView) findViewById(R.id.login_user_register);
		recRegisterTv = (TextView) findViewById(R.id.login_rec_register);
		toMainTV = (TextView) findViewById(R.id.to_main_tv);
		forgetPwdTv = (TextView) findViewById(R.id.login_forget_pwd);
		loginBtn.setOnClickListener(this);
		userRegisterTv.setOnClickListener(this);
		recRegisterTv.setOnClickListener(this);
		forgetPwdTv.setOnClickListener(this);
		toMainTV.setOnClickListener(this);
	}

	private void getUpdateDistance() {
		UpdateDistanceAPI.getUpdateDistance(new HttpResponseHandler(this) {

			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					try {
						JSONArray array = new JSONArray(json);
						JSONObject obj = array.optJSONObject(0);
						// Stored only when the request succeeds and the array parses. A JSON error
						// leaves the previous value in place.
						String number = obj.optString("number");
						PrefsUtil.putString("updatedistance", number);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void updateTable() {
		db = new DBServer(this);
		RecoverSSAPI.getCategoryTyle(new HttpResponseHandler(this) {

			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					// Only a successful reply clears the table and refills it from the parsed
					// list, so a failed request keeps the old rows.
					List<Category> listCatetory = JsonUtil.jsonArray2List(json, Category.class);
					db.deleteAllDate();
					db.insertCategory(listCatetory);
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void setpwdUnderLine() {
		forgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdTv.setTextColor(R.color.btn_sold_color);
	}

	private boolean checkPhone(String phone) {
		boolean result = false;
		if (!TextUtils.isEmpty(phone)) {
			if (PhoneValidator.isValid(phone)) {
				result = true;
			} else {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_right);
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_null);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// intent stays null for the to-main and login cases, which navigate on their own. Only the
		// three link cases start an activity below, and this screen stays open for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.to_main_tv:
			if ("out".equals(from)) {
				toMainActivity();
			}else {
				finish();
			}
			break;
		case R.id.login_btn_mybtn:
			login();
			break;
		case R.id.login_user_register:
			intent = new Intent(this, UserRegisterActivity.class);
			intent.putExtra(registerStrSty, "2");
			break;
		case R.id.login_rec_register:
			intent = new Intent(this, UserRegisterActivity.class);
			intent.putExtra(registerStrSty, "1");
			break;
		case R.id.login_forget_pwd:
			intent = new Intent(this, ForgetPwdActivity.class);
			break;
		}
		if (null != intent) {
			startActivity(intent);
		}
	}

	private void login() {
		phone = phoneEditText.getText().toString().trim();
		pwd = pwdEditText.getText().toString().trim();
		// checkNotNull here also requires at least 6 characters. The phone is checked first, so at
		// most one toast appears.
		if (checkPhone(phone) && checkNotNull(pwd, R.string.pwd_not_null)) {
			HttpDealPI.login(phone, pwd, new HttpResponseHandler(this) {

				@Override
				public void doSuccess(boolean isSuccess, String json) {
					if (isSuccess) {
						try {
							Log.e("kecai", "---不错---");
							// Saving happens before navigating, so the main screen finds the new
							// login data. An exception while saving skips the navigation and
							// leaves the user here.
							saveShard(json);
							toMainActivity();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void toMainActivity() {
		Intent intent = new Intent(this, MainTabHostActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Replaces the stored login JSON and phone and drops any stored password. Then UserInfoBean is
	 * cleared and re-initialised, in that order, after the new JSON is in place.
	 */
	private void saveShard(String json) {
		PrefsUtil.remove("loginJson");
		PrefsUtil.putString("loginJson", json);
		PrefsUtil.putString("phonesave", phone);
		PrefsUtil.remove("pwd");
		UserInfoBean.clear();
		UserInfoBean.getInstance().init();
	}

	/**
	 * Unlike the ForgetPwdActivity check of the same name, this enforces a length rule: true only
	 * for 6 or more characters. For example "12345" shows the length toast and an empty value
	 * shows the toast for id.
	 */
	private boolean checkNotNull(String value, int id) {
		boolean result = false;
		if (!TextUtils.isEmpty(value)) {
			if (value.length() < 6) {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_right);
			} else {
				result = true;
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pwdEditText.getWindowToken(), 0);
		return true;
	}

}

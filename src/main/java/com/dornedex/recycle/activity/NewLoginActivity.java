/*
 * Signs a user in with phone and password, with phone and SMS code, or by handing off to WeChat
 * authorisation, and links to registration and password recovery. onCreate finds the views, which
 * also switches the screen into code mode. initData then loads a config value and sets up the code
 * button, and bindClickListeners attaches the click listeners. Both sign-in paths end in
 * saveLoginData, which replaces the stored login JSON and reloads the UserInfoBean singleton, and
 * then navigateAfterLogin. The last phone number used is kept in preferences under "phoneSave" and
 * written back into the field on every resume.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.ClearEditText;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.TimeButton;
import com.dornedex.recycle.net.AccountApi;
import com.lorlebex.recovery.api.HttpDealPI;
import com.lorlebex.recovery.api.UpdateDistanceAPI;
import com.lorlebex.recovery.api.VialidateCodeAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {

	private ClearEditText phoneEdit;
	private EditText pwdEdit;
	private MyImageButtton loginBtn;
	private TextView registerText;
	private ImageView closeBtn;
	private String registerTypeKey = "registerType";
	private String loginType = "2";
	private TextView forgetPwdText;

	private String phone;//账号
	private String password;
	private String loginOutFlag;

	private ImageView weixinLoginIcon;//微信登录
	/**
	 * Starts at "2", so the first toggleLoginMode call, made from findViews, flips the screen to
	 * code login and sets this to "1".
	 */
	private String loginMode = "2";//1为验证码，2为密码登录

	private TextView switchModeText;//切换登录方式
	private RelativeLayout pwdLayout;//密码登录
	private RelativeLayout codeLayout;//验证码登录
	private EditText codeEdit;
	private TimeButton obtainCodeBtn;//获取验证码
	/**
	 * Labels for the code button before and after a send, read in initData and reused when a
	 * failed send resets the button.
	 */
	private String getCodeText, resendCodeText;

	/**
	 * Shows one toast for the first problem found: an empty number gets phone_not_null, and a
	 * non-empty number that PhoneValidator rejects gets phone_not_right.
	 */
	private boolean isPhoneValid(String phone) {
		boolean result = false;

		if (!TextUtils.isEmpty(phone)) {
			if (!PhoneValidator.isValid(phone)) {
				ToastUtil.show(this, R.string.phone_not_right);
			} else {
				result = true;
			}
		} else {
			ToastUtil.show(this, R.string.phone_not_null);
		}

		return result;
	}

	private boolean checkNotEmpty(String input, int errorId) {
		if (TextUtils.isEmpty(input)) {
			ToastUtil.show(this, errorId);
			return false;
		} else {
			return true;
		}
	}

	private boolean checkMinLength(String text, int length, int errorId) {
		// Rejects text shorter than length and shows the toast. Callers pass trimmed, non-null
		// input.
		if (text.length() < length) {
			ToastUtil.show(this, errorId);
			return false;
		} else {
			return true;
		}
	}

	private void bindClickListeners() {
		registerText.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		weixinLoginIcon.setOnClickListener(this);
		switchModeText.setOnClickListener(this);
	}

	private void saveLoginData(String json) {
		// The singleton is cleared and the new JSON is stored before init is called, so init runs
		// with the new loginJson already in place.
		UserInfoBean.clear();
		PrefsUtil.remove("loginJson");
		PrefsUtil.putString("loginJson", json);
		PrefsUtil.putString("phoneSave", phone);
		UserInfoBean.getInstance().init();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// "out" here makes navigateAfterLogin set RESULT_OK before closing.
			loginOutFlag = intent.getStringExtra("loginout");
		}
		loadConfig();
		resendCodeText = getResources().getString(R.string.zhuc_getcode_re_send);
		getCodeText = getResources().getString(R.string.zhuc_getcode);
		// obtainCodeBtn is assigned only inside toggleLoginMode, so findViews must run before this
		// line.
		obtainCodeBtn.setTextAfter(resendCodeText).setTextBefore(getCodeText).setLenght(60000L);
	}

	private void findViews() {
		//账号密码登录
		phoneEdit = (ClearEditText) findViewById(R.id.login_phone_editText);
		pwdEdit = (EditText) findViewById(R.id.login_pwd_editText);
		loginBtn = (MyImageButtton) findViewById(R.id.newlogin_btn);
		registerText = (TextView) findViewById(R.id.newlogin_zhuce);
		closeBtn = (ImageView) findViewById(R.id.newlogin_image_tc);
		forgetPwdText = (TextView) findViewById(R.id.newlogin_tv_wajmm);
		weixinLoginIcon = (ImageView) findViewById(R.id.login_by_weixin_iv);
		switchModeText = (TextView) findViewById(R.id.tv_bd);//切换登录

		// This first call switches the screen to code mode because loginMode starts at "2".
		toggleLoginMode();
	}

	//切换当前登录模式
	private void toggleLoginMode() {
		// The code-mode views are looked up only in this branch. The else branch relies on an
		// earlier pass through here having assigned pwdLayout and codeLayout.
		if ("2".equals(loginMode)) {//验证码登录
			pwdLayout = (RelativeLayout) findViewById(R.id.login_psw_rl);
			codeLayout = (RelativeLayout) findViewById(R.id.login_identifyingCode_rl);
			codeEdit = (EditText) findViewById(R.id.login_identifyingCode_editText);
			obtainCodeBtn = (TimeButton) findViewById(R.id.clickObtainCode_btn);
			pwdLayout.setVisibility(View.GONE);
			registerText.setVisibility(View.GONE);
			forgetPwdText.setVisibility(View.GONE);
			switchModeText.setText("密码登录");
			codeLayout.setVisibility(View.VISIBLE);
			// The register and forgot-password links are hidden in code mode.
			obtainCodeBtn.setOnClickListener(this);
			loginMode = "1";
		} else {//切换密码登录
			pwdLayout.setVisibility(View.VISIBLE);
			registerText.setVisibility(View.VISIBLE);
			forgetPwdText.setVisibility(View.VISIBLE);
			switchModeText.setText("手机快速登录");
			codeLayout.setVisibility(View.GONE);
			loginMode = "2";
		}
	}

	private void loadConfig() {
		HttpResponseHandler callback = new HttpResponseHandler(this, false) {
			@Override
			public void doSuccess(boolean success, String json) {
				if (success) {
					try {
						JSONArray array = new JSONArray(json);
						// Takes the number field of the first array element and stores it under
						// "updatedistance". A JSONException leaves the previously stored value.
						String value = array.optJSONObject(0).optString("number");
						PrefsUtil.putString("updatedistance", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		UpdateDistanceAPI.getUpdateDistance(callback);
	}

	private void submitLogin() {
		// After toggleLoginMode, loginMode holds the current mode, so "1" means the code panel is
		// showing.
		if ("1".equals(loginMode)) {
			loginWithCode();
		} else {
			loginWithPassword();
		}
	}

	private void loginWithPassword() {
		phone = phoneEdit.getText().toString().trim();
		password = pwdEdit.getText().toString().trim();

		// The request goes out only when all three checks pass.
		if (!hasInvalidInput()) {
			HttpResponseHandler callback = new HttpResponseHandler(this) {
				@Override
				public void doSuccess(boolean success, String json) {
					try {
						if (success) {
							saveLoginData(json);
							navigateAfterLogin();
						} else {
							// On failure, the response's return_info is a JSON string that is
							// parsed again to read delFlag.
							JSONObject rootObject = new JSONObject(json);
							String returnString = rootObject.optString("return_info");
							JSONObject returnObject = new JSONObject(returnString);
							String status = returnObject.optString("delFlag");
							// delFlag "3" sends the user to CollectionInfoActivity with the id and
							// token from the failed response, saves the phone and drops any stored
							// "pwd". Other failures do nothing here.
							if ("3".equals(status)) {
								Intent intent = new Intent(NewLoginActivity.this, CollectionInfoActivity.class);
								intent.putExtra("userId", returnObject.optString("id"));
								intent.putExtra("tokenId", returnObject.optString("tokenId"));
								intent.putExtra("to_flage", "login");
								startActivity(intent);
								finish();
								PrefsUtil.putString("phoneSave", phone);
								PrefsUtil.remove("pwd");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			HttpDealPI.login(phone, password, callback);
		}

	}

	//验证码登录
	private void loginWithCode() {
		phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();

		if (isPhoneValid(phone) && checkNotEmpty(code, R.string.code_not_null)) {
			AccountApi.loginByCode(loginType, phone, code, new HttpResponseHandler(this) {
				@Override
				public void doSuccess(boolean success, String json) {
					if (success) {
						saveLoginData(json);
						navigateAfterLogin();
					}
				}
			});
		}

	}

	private boolean hasInvalidInput() {
		// Short-circuits, so only the first failing check shows a toast. Example: a valid phone
		// with password "abc12" passes the first two checks and fails the length-6 check, showing
		// update_new_pwd_sure_not_right.
		return !isPhoneValid(phone) ||
				!checkNotEmpty(password, R.string.pwd_not_null) ||
				!checkMinLength(password, 6, R.string.update_new_pwd_sure_not_right);
	}


	private void navigateAfterLogin() {
		// Either way the activity finishes. Only the "out" case sets RESULT_OK, with an intent
		// naming MainTabHostActivity.
		if ("out".equals(loginOutFlag)) {
			final Intent intent = new Intent(this, MainTabHostActivity.class);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
		onLoginSuccess();
	}

	//微信登录
	private void loginWithWechat() {
		//拉起微信进行授权登录
		final SendAuth.Req req = new SendAuth.Req();
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		req.scope = "snsapi_userinfo"; // 用于获取微信用户信息
		req.state = "wechat_sdk_recycle_project_personinfo";
		api.sendReq(req);
		finish();
	}

	/**
	 * 获取验证码
	 */
	private void requestVerifyCode() {
		phone = phoneEdit.getText().toString().trim();

		if (isPhoneValid(phone)) {
			 // Enables the countdown before the request. A failed response stops the countdown and
			 // restores the label.
			 obtainCodeBtn.setCountdownEnabled(true);

			HttpResponseHandler callback = new HttpResponseHandler(this, false) {
				@Override
				public void doSuccess(boolean success, String json) {
					if (!success) {
						obtainCodeBtn.setClickable(true);
						obtainCodeBtn.setStopTheBtn();
						obtainCodeBtn.setTextBefore(getCodeText);
						ToastUtil.getInstance(NewLoginActivity.this).showToast(Toast.LENGTH_SHORT, "获取验证码失败");
					}
				}
			};
			VialidateCodeAPI.getVialidateCode(phone, callback);
		} else {
			// For an invalid number the countdown is turned off, and the button is reset 30 ms
			// later through a Handler on this thread.
			obtainCodeBtn.setCountdownEnabled(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					obtainCodeBtn.setClickable(true);
					obtainCodeBtn.setStopTheBtn();
					obtainCodeBtn.setTextBefore(getCodeText);

				}
			}, 30);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the register and forgot-password cases set intent, which is started after the
		// switch.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.newlogin_btn://登录
				submitLogin();
				break;
			case R.id.newlogin_zhuce://注册
				intent = new Intent(this, NewUserRegisterActivity.class);
				intent.putExtra(registerTypeKey, "2");
				break;
			case R.id.newlogin_image_tc://关闭
				finish();
				break;
			case R.id.newlogin_tv_wajmm://找回密码
				intent = new Intent(this, ForgetPwdActivity.class);
				intent.putExtra("regType", "1");
				break;
			case R.id.login_by_weixin_iv:
				loginWithWechat();
				break;
			case R.id.tv_bd:
				toggleLoginMode();
				break;
			case R.id.clickObtainCode_btn:
				requestVerifyCode();
				break;
		}

		if (intent != null) {
			startActivity(intent);
			if (intent.getStringExtra("loginType") != null) {
				this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlongin);
		findViews();
		initData();
		bindClickListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the number from "phoneSave" on each resume, so the field shows the number saved
		// by the last login attempt on either path.
		phoneEdit.setText(PrefsUtil.getString("phoneSave", ""));
	}
}

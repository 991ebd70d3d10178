/*
 * Binds a phone number to an account that arrived through a WeChat login. On create it copies the
 * WeChat profile from the WeiXinBean singleton into fields, shows the avatar and nickname, and
 * configures the verification-code button's labels and countdown. The code button validates the
 * phone and asks VialidateCodeAPI for a code, restoring itself if the request fails. The bind
 * button sends the phone, password and WeChat fields to RegisterApi. A successful bind stores the
 * response as the login JSON, rebuilds UserInfoBean and closes the screen.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.TimeButton;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.VialidateCodeAPI;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.net.RegisterApi;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.bean.WeiXinBean;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

/**
 * 描述:绑定手机号
 *
 */
public class BangDingActivity extends BaseActivity implements View.OnClickListener{
	private CircleImageView avatarView;
	private TextView nicknameView;
	private EditText phoneEdit;
	private MyImageButtton bindButton;
	private TimeButton codeButton;
    /**绑定账号类型*/
	private String bindType = "2";
    /**微信设备Token*/
	private String deviceToken;
	/**微信来源*/
	private String source;
	/**微信用户唯一ID*/
	private String openId;
	/**微信用户昵称*/
	private String nickName;
	/**微信用户头像地址*/
	private String imgPath;
	/**微信用户性别*/
	private String sex;
	/**重新发送验证码字样*/
	private String resendLabel;
	/**发送验证码字样*/
	private String sendCodeLabel;
	private EditText passwordEdit;
	/** 验证手机号是否合法 */
	private boolean validatePhone(String phone) {
		// Empty input shows phone_not_null, a number that PhoneValidator rejects shows
		// phone_not_right, and only a valid number returns true.
		boolean ret = false;
		if (!TextUtils.isEmpty(phone)) {
			if (PhoneValidator.isValid(phone)) {
				ret = true;
			} else {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_right);
			}
		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_null);
		}
		return ret;
	}


	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}
	
	private void saveLoginInfo(String data) {
		// The previous login JSON is dropped and replaced by the bind response. Only after the new
		// value is stored is the UserInfoBean singleton cleared and initialised again.
		PrefsUtil.remove("loginJson");
		PrefsUtil.putString("loginJson", data);
		UserInfoBean.clear();
		UserInfoBean.getInstance().init();
	}
	
	private void initData() {
		// Must run before the display calls below, which read imgPath and nickName from the fields
		// it fills.
		loadWeiXinInfo();//加载微信的信息
		//显示微信的图片,名称
		ImageLoaderUtil.display(avatarView, imgPath);
		nicknameView.setText(nickName);
		sendCodeLabel = getResources().getString(R.string.zhuc_getcode);
		resendLabel = getResources().getString(R.string.zhuc_getcode_re_send);
		// Sets the label shown before the first request, the label used for resending, and a
		// countdown length of 60000.
		codeButton.setTextAfter(resendLabel).setTextBefore(sendCodeLabel).setLenght(60000);
	}
	
	private void initViews() {
		initTitleBar(getWindow().getDecorView(), "安全绑定");
		this.avatarView = ((CircleImageView)findViewById(R.id.mefragment_grxx_iv1));
		this.nicknameView = ((TextView) findViewById(R.id.bd_tv2));
		this.phoneEdit = ((EditText) findViewById(R.id.login_phone_editText
		));
		this.passwordEdit = ((EditText) findViewById(R.id.login_pwd_editText));
		this.bindButton = ((MyImageButtton) findViewById(R.id.newlogin_btn));
		this.codeButton = ((TimeButton) findViewById(R.id.getcode_btn_user_for_pwd));
	}
	
	/**
	 * 描述:加载微信信息
	 */
	private void loadWeiXinInfo() {
		WeiXinBean weiXinBean = WeiXinBean.getInstance();
		 deviceToken = weiXinBean.getDeviceToken();
		 source = weiXinBean.getSource();
		 openId = weiXinBean.getOpenId();
		 nickName = weiXinBean.getNickName();
		 imgPath = weiXinBean.getImgPath();
		 sex = weiXinBean.getSex();
	}
	
	/**
	 * 描述:绑定账号
	 */
	private void bindAccount() {
		String phone = phoneEdit.getText().toString().trim();
		String password =passwordEdit.getText().toString().trim();
		// An invalid phone stops here after validatePhone's toast, and nothing is sent.
		if(validatePhone(phone)){
			BangDingCallback bindCallback = new BangDingCallback(this);
			RegisterApi.bindAccount(
					phone,
					password, 
					deviceToken,
					source,
					openId,
					nickName,
					imgPath,
					sex,
					bindCallback);
		}
	}
	
	/**
	 * 描述:绑定账号回调
	 */
	private class BangDingCallback extends HttpResponseHandler{
		public BangDingCallback(Context context) {
			super(context);
		}

		@Override
		public void doSuccess(boolean success, String data) {
			if (success) {
				saveLoginInfo(data);
				// On failure nothing happens here, so the screen stays open.
				close();
			} 
		}
	}
	/** 请求验证码 */
	private void requestCode() {
		String phone = phoneEdit.getText().toString().trim();
		if (validatePhone(phone)) {
			// The countdown is enabled only for a valid phone, before the request goes out. A
			// later failed reply stops it in BangDingCodeCallback.
			codeButton.setCountdownEnabled(true);
		    BangDingCodeCallback getCodeCallback = new BangDingCodeCallback(this);
		    VialidateCodeAPI.getVialidateCode(phone,getCodeCallback);
		} else {
			// For an invalid phone the countdown is disabled. Then, 30 ms later through a Handler
			// on the calling thread, the button is made clickable again, stopped, and given back
			// its original label.
			codeButton.setCountdownEnabled(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					codeButton.setClickable(true);
					codeButton.setStopTheBtn();
					codeButton.setTextBefore(getResources().getString(R.string.zhuc_getcode));
				}
			}, 30);
		}
	}
	
	
	/**
	 * 描述:获取验证码的回调
	 */
   class BangDingCodeCallback extends HttpResponseHandler {
		
	  public BangDingCodeCallback(Context context) {
	      // Passes false as a second constructor argument, unlike the bind callback, which uses
	      // the one-argument constructor.
	      super(context, false);
	  }
		
   @Override
   public void doSuccess(boolean success, String data) {
     // Only failure needs handling here: the button is reset the same way as for an invalid phone
     // and a toast reports the failure. On success the countdown keeps running.
     if (!success) {
      codeButton.setClickable(true);
      codeButton.setStopTheBtn();
      codeButton.setTextBefore(getResources().getString(R.string.zhuc_getcode));
      ToastUtil.getInstance(BangDingActivity.this).showToast(Toast.LENGTH_SHORT, "获取验证码失败");
   	}
   }}

	private void close() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding);
		initViews();
		initData();
		bindClickListeners();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_come_back_ll:
			finish();
			break;
		case R.id.newlogin_btn:	
			bindAccount();
		    break;
	  	case R.id.getcode_btn_user_for_pwd:
			requestCode();
			break;
		}
	}
		
}

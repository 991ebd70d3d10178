/*
 * Login screen used to bind an account: the user enters a phone number and password, and after a
 * successful login the server JSON is returned to the caller. Input is trimmed and checked in
 * order, phone first and then password, and only the first failure shows a toast. The
 * forget-password link opens ForgetPwdActivity.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.api.HttpDealPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.ToastUtil;

//登录绑定页面
public class LoginBdActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;				//电话
	private EditText passwordEdit;				//密码
	private MyImageButtton loginButton;			//确认
	private TextView forgetPwdView;			//忘记密码
	private String phoneNumber;				//电话号码
	private String password;						//密码

	//检查手机
	private boolean isPhoneValid(String input) {
        // An empty input shows phone_not_null, a non-empty input that PhoneValidator rejects shows
        // phone_not_right, and only a valid number returns true.
        boolean isValid = false;
        if (!TextUtils.isEmpty(input)) {
            if (PhoneValidator.isValid(input)) {
                isValid = true;
            } else {
                ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_right);
            }
        } else {
            ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_null);
        }
        return isValid;
    }

	//检查密码
    private boolean isPasswordValid(String password, int hintId) {
        // hintId is shown only for an empty password. Example: "12345" has length 5, so it gets
        // the too-short message and returns false, while any password of 6 or more characters
        // passes.
        boolean isValid = false;
        if (!TextUtils.isEmpty(password)) {
            if (password.length() < 6) {
                ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_right);
            } else {
                isValid = true;
            }
        } else {
            ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, hintId);
        }
        return isValid;
    }

    private void bindClickListeners() {
        loginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    private void initData() {
    }

	private void initViews() {

		initTitleBar(getWindow().getDecorView(),"登录绑定");
		/*创建View对象开始*/
		//初始化电话的View视图;
        phoneEdit =(EditText)findViewById(R.id.newuser_ed_shoujihao);
		//初始化密码的View视图;
        passwordEdit =(EditText)findViewById(R.id.newuser_ed_yanzhengma);
		//初始化确认按钮的View视图;
        loginButton = (MyImageButtton)findViewById(R.id.login_btn_mybtn);
		//初始化忘记密码的View视图;
        forgetPwdView = (TextView)findViewById(R.id.login_forget_pwd);
		/*创建View对象结束*/
	}

    /**
     * Login is attempted only after checkInput succeeds, so phoneNumber and password hold the
     * trimmed values at this point.
     */
    private void submitBind() {
        if (checkInput()) {	//输入框的检测
			HttpDealPI.login(phoneNumber, password, new HttpResponseHandler(this) {
				@Override
				public void doSuccess(boolean success, String json) {
					if (success) {
						// The intent is used only as result data for setResult; the result goes to
						// whichever activity started this one for a result, under the key "json".
						Intent intent = new Intent(LoginBdActivity.this, BindingAccountActivity.class);
						intent.putExtra("json", json);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
        }
    }

    /**
     * Trimming happens before validation, so "  123456 " is checked as "123456". Because &&
     * short-circuits, the password is not checked, and gives no toast, when the phone number
     * fails.
     */
    private boolean checkInput() {
		/*去除首尾空白字符的 电话号码 / 密码*/
		phoneNumber = phoneEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();		//先实例化密码
		return                                              //判断 是否合法
                isPhoneValid(phoneNumber)           //判断是否是手机号
                &&
                isPasswordValid(password, R.string.pwd_not_null);   //判断密码
    }

	/*点击事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.login_btn_mybtn:
                submitBind();	//登录绑定
                break;
			case R.id.head_come_back_ll:
				//返回的点击事件;
				this.finish();
				break;
			case R.id.login_forget_pwd:		//忘记密码

                Intent intent = new Intent(this, ForgetPwdActivity.class);//创建意图：this（当前这个Activity）->ForgetPwdActivity(这个类)
				//重置密码;
                startActivity(intent);			//启动：意图
                break;

        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		/*登录绑定的Activity启动开始*/
		super.onCreate(savedInstanceState);
		/*为当前的Activity加载布局*/
		setContentView(R.layout.activity_loginbd);
		/*初始化View（）{内部使用findViewById} -按钮，部分edit*/
		initViews();
		// Called after initViews and before bindClickListeners, so it runs after the view fields
		// are assigned.
		initData();

		/*点击（确认，返回，忘记密码）*/
		bindClickListeners();
		/*登录绑定的Activity启动结束*/
	}

}

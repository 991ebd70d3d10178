/*
 * Lets a user whose third-party profile is held in WeiXinBean either register a new account or
 * bind an existing one, then stores the resulting login JSON. onCreate copies the WeiXinBean
 * fields into instance fields and shows the nickname and avatar. The register button opens
 * NewUserRegisterActivity with request 124; the phone and psw it returns are sent with those
 * fields to RegisterApi.bindAccount. The bind button opens LoginBdActivity with request 123, which
 * returns the login JSON directly. Both paths end in saveLoginJson and finish, while the back key
 * returns to NewLoginActivity and drops any stored login.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.CircleImageView;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.bean.WeiXinBean;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.net.RegisterApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.PrefsUtil;

/**
 * <p>绑定账号Activity</p>
 */

public class BindingAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button            registerButton, bindButton;
    private CircleImageView   avatarView;
    private TextView          platformView, nicknameView;

    /**
     * The reference is captured once, when the class loads, and is shared by every instance.
     * readWeiXinInfo reads its current values again on each onCreate.
     */
    private static WeiXinBean weiXinInfo = WeiXinBean.getInstance();
    private String            deviceToken, source, openId, nickName, imgPath, sex;

    /**
     * 保存并初始化loginJson
     */
    private void saveLoginJson(String loginJson) {
        // The new JSON is written before UserInfoBean is cleared and re-initialised, so the
        // singleton is rebuilt only after the stored login has been replaced.
        PrefsUtil.remove("loginJson");
        PrefsUtil.putString("loginJson", loginJson);
        UserInfoBean.clear();
        UserInfoBean.getInstance().init();
    }

    private void loginWithAccount(String phone, String psw) {
        // The profile fields copied by readWeiXinInfo go along with the credentials, so
        // fillUserInfo must have run first. Only a successful response saves the login and closes
        // the screen; on failure the user stays here.
        RegisterApi.bindAccount(phone, psw, deviceToken, source, openId, nickName, imgPath, sex, new HttpResponseHandler(this) {
            @Override public void doSuccess(boolean success, String json) {
                if (success) {
                    saveLoginJson(json);
                    exit();
                }
            }
        });
    }

    // 初始化Views
    private void initViews() {
        initTitleBar(getWindow().getDecorView(), getResources().getString(R.string.binding_account));
        avatarView = (CircleImageView) findViewById(R.id.left_head_image);
        registerButton = (Button) findViewById(R.id.quickly_register_btn);
        bindButton = (Button) findViewById(R.id.quickly_binding_btn);
        platformView = (TextView) findViewById(R.id.account_platform_tv);
        nicknameView = (TextView) findViewById(R.id.account_nickname_tv);
    }

    /**
     * 填入用户信息
     */
    private void fillUserInfo() {
        // The WeiXinBean values have to be copied first, because the nickname and avatar below
        // come from those fields.
        readWeiXinInfo();
        nicknameView.setText(nickName);
        ImageLoaderUtil.display(avatarView, imgPath);
    }

    private void readWeiXinInfo() {
        deviceToken = weiXinInfo.getDeviceToken();
        source = weiXinInfo.getSource();
        openId = weiXinInfo.getOpenId();
        nickName = weiXinInfo.getNickName();
        imgPath = weiXinInfo.getImgPath();
        sex = weiXinInfo.getSex();
    }

    // 设置监听器
    private void setListeners() {
        registerButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // backButton is an inherited field. onClick closes the screen only when its id is
        // head_come_back_ll.
        backButton.setOnClickListener(this);
    }

    private void exit() {
        finish();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Request 123 expects a "json" extra, and request 124
        // expects "phone" and "psw" extras.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123:
                    saveLoginJson(data.getStringExtra("json"));
                    exit();
                    break;
                case 124:
                    loginWithAccount(data.getStringExtra("phone"), data.getStringExtra("psw"));
                    break;
            }
        }
    }

    @Override public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.quickly_register_btn:                           // 快速注册
                intent = new Intent(this, NewUserRegisterActivity.class);
                intent.putExtra("registerType", "quicklyRegister");
                startActivityForResult(intent, 124);
                break;
            case R.id.quickly_binding_btn:                            // 绑定已有账号
                intent = new Intent(this, LoginBdActivity.class);
                intent.putExtra("bindingAccount", false);
                startActivityForResult(intent, 123);
                break;
            case R.id.head_come_back_ll:
                finish();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_binding_account);
        initViews();
        fillUserInfo();
        setListeners();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving by the back key counts as abandoning the login: the login screen is opened,
        // loginJson is removed and UserInfoBean is cleared before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, NewLoginActivity.class);
            startActivity(intent);
            PrefsUtil.remove("loginJson");
            UserInfoBean.clear();
            finish();
        }
        return false;
    }
}

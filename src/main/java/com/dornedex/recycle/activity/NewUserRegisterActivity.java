/*
 * Runs a registration screen that collects a phone number, SMS code, password and optional invite
 * code, requests the SMS code and submits the account. onCreate looks up the views, reads the
 * registerType extra and asks the server how long the resend countdown should last. The code
 * button validates the phone and then calls VialidateCodeAPI. The submit button rereads and
 * validates every field before calling RegisterApi. A location listener registered in onResume
 * fills the latitude, longitude and address fields that register sends, and these stay null until
 * the first fix arrives.
 */
package com.dornedex.recycle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.TimeButton;
import com.dornedex.recycle.RecoveryApp;
import com.dornedex.recycle.net.RegisterApi;
import com.lorlebex.recovery.api.VialidateCodeAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen: sends an SMS code to the typed number, then submits the account with the
 * last reported location.
 */
public class NewUserRegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneEditText,pwdEditText,codeEditText,inviteCodeEditText;
    private TextView serviceLink, legalLink;
    private TimeButton codeButton;
    private MyImageButtton submitButton;
    /**
     * phone, smsCode, password and inviteCode are refreshed by readInputs and sendCode. latitude,
     * longitude and address are written only by LocationReceiver, so they are null until a fix is
     * delivered.
     */
    private String phone ,smsCode,password,latitude,longitude,address,countdownSeconds,resendText,getCodeText,inviteCode;
    /**
     * registerFlag and accountType are sent unchanged to RegisterApi. The registerType default is
     * overwritten in initData by the intent extra, which becomes null when the caller passes none.
     */
    private String registerFlag = "2",registerType = "registerType",accountType = "2";
    private RecoveryApp app = RecoveryApp.getInstance();
    /**
     * A single receiver instance, registered with the app's location client on every onResume.
     */
    private LocationReceiver locationReceiver = new LocationReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser);
        // initViews must run before initData and bindListeners, because both of those use the
        // views it looks up.
        initViews();
        initData();
        bindListeners();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields null here, which falls into the else branch and gives the plain
        // registration title.
        registerType = intent.getStringExtra("registerType");
        resendText = getResources().getString(R.string.zhuc_getcode_re_send);
        getCodeText=getResources().getString(R.string.zhuc_getcode);
        // Sets the button texts now so the button is labelled before the server reply in
        // fetchCodeDuration sets the countdown length.
        codeButton.setTextAfter(resendText);
        codeButton.setTextBefore(getCodeText);
        if("quicklyRegister".equals(registerType)){
            titleView.setText("快速注册");
        }else{
            titleView.setText("注册");
        }
        // This request is asynchronous, so the countdown length is only replaced once the reply
        // arrives.
        fetchCodeDuration();
    }


    private void initViews() {
        initTitleBar(getWindow().getDecorView(),R.string.back_zhuc);
        phoneEditText = (EditText)findViewById(R.id.phone_editText_user);
        codeEditText = (EditText)findViewById(R.id.code_editText_user);
        pwdEditText = (EditText)findViewById(R.id.pwd_editText_user);
        inviteCodeEditText = (EditText)findViewById(R.id.inviteCode_editText_user);
        codeButton = (TimeButton) findViewById(R.id.getcode_btn_user);
        submitButton = (MyImageButtton)findViewById(R.id.zhuce_sure_btn);
        legalLink = (TextView)findViewById(R.id.lawy_new_tv);
        serviceLink = (TextView)findViewById(R.id.sy_tiaokuang_new_tv);
        headSaveView.setVisibility(View.GONE);
    }

    private void bindListeners() {
        phoneEditText.addTextChangedListener(new MyNewTextWatcher(phoneEditText, this));
        pwdEditText.addTextChangedListener(new MyNewTextWatcher(pwdEditText, this));
        codeEditText.addTextChangedListener(new MyNewTextWatcher(codeEditText, this));
        inviteCodeEditText.addTextChangedListener(new MyNewTextWatcher(inviteCodeEditText, this));
        legalLink.setOnClickListener(this);
        serviceLink.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getcode_btn_user:
                sendCode();
                break;
            case R.id.zhuce_sure_btn:
                register();
                break;
            case R.id.head_come_back_ll:
                finish();
                break;
            case R.id.lawy_new_tv:
                Intent legalIntent = new Intent(this, UserProvisionActivity.class);
                // The flag tells UserProvisionActivity which document to show: "2" for the legal
                // link and "1" for the service-terms link below.
                legalIntent.putExtra("service_flag","2");
                startActivity(legalIntent);
                break;
            case R.id.sy_tiaokuang_new_tv:
                Intent serviceIntent = new Intent(this, UserProvisionActivity.class);
                serviceIntent.putExtra("service_flag","1");
                startActivity(serviceIntent);
                break;
        }
    }


    private void sendCode() {
        // Stores the number in the field as well, although register reads it again from the view
        // before submitting.
        phone = phoneEditText.getText().toString().trim();
        if(validatePhone(phone)){
            // The countdown is enabled before the request is sent. If the server reports failure,
            // the callback stops the button and restores its original label so the user can retry.
            codeButton.setCountdownEnabled(true);
            VialidateCodeAPI.getVialidateCode(phone, new HttpResponseHandler(this) {
                @Override
                public void doSuccess(boolean isSuccess, String data) {
                    if(isSuccess){
                        Log.e("NewUserRegisterActivity",data);
                    }else{
                        // Undoes the countdown started above so the code can be requested again
                        // immediately.
                        codeButton.setClickable(true);
                        codeButton.setStopTheBtn();
                        codeButton.setTextBefore(getCodeText);
                    }
                }
            });
        }else{
            // An invalid number must not start the countdown. The reset is posted 30 ms later, so
            // it runs after the current click dispatch has returned.
            codeButton.setCountdownEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeButton.setClickable(true);
                    codeButton.setStopTheBtn();
                    codeButton.setTextBefore(getCodeText);
                }
            }, 30l);
        }
    }

    private void register() {
        if(validateInput()){
            // The two empty strings fill unused parameters. The location values are whatever
            // LocationReceiver last stored and may still be null.
            RegisterApi.register(accountType,phone,smsCode,password,"","", registerFlag, latitude, longitude, address, inviteCode, new HttpResponseHandler(this) {
                @Override
                public void doSuccess(boolean isSuccess, String data) {
                    if(isSuccess){
                        ToastUtil.getInstance(NewUserRegisterActivity.this).showToast(Toast.LENGTH_LONG,R.string.register_success);
                        // In quick-register mode the phone number and password are handed back to
                        // the activity that started this screen. In both modes the screen closes
                        // only on success, so a failed request leaves the form open.
                        if("quicklyRegister".equals(registerType)){
                            Intent intent = new Intent(NewUserRegisterActivity.this, BindingAccountActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("psw", password);
                            setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                    }
                }
            });
        }
    }

    private boolean validateInput() {
        readInputs();
        // The checks short-circuit, so only the first failure shows a toast. For example, an empty
        // phone gives phone_not_null and the SMS code is never checked.
        return validatePhone(phone)&&checkNotEmpty(smsCode, R.string.code_not_null)&&checkPassword(password, R.string.pwd_not_null);
    }

    private void readInputs() {
        phone = phoneEditText.getText().toString().trim();
        smsCode = codeEditText.getText().toString().trim();
        password = pwdEditText.getText().toString().trim();
        inviteCode=inviteCodeEditText.getText().toString().trim();
    }


    private boolean validatePhone(String phone){
        boolean passed = false;
        if(!TextUtils.isEmpty(phone)){
            if(PhoneValidator.isValid(phone)){
                passed = true;
            }else{
                ToastUtil.getInstance(NewUserRegisterActivity.this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_right);
            }
        }else{
            ToastUtil.getInstance(NewUserRegisterActivity.this).showToast(Toast.LENGTH_SHORT, R.string.phone_not_null);
        }
        return passed;
    }

    /**
     * errorNotePwd is shown only when the password is empty. A password of the wrong length always
     * uses the fixed update_new_pwd_sure_not_right message.
     */
    private boolean checkPassword(String pwd,int errorNotePwd){
        boolean passed = false;
        if(!TextUtils.isEmpty(pwd)){
            // The length is measured after trimming and the bounds are inclusive. For example, 5
            // characters fails while 6 and 20 both pass.
            if(pwd.length()>=6&&pwd.length()<=20){
                passed = true;
            }else{
                ToastUtil.getInstance(NewUserRegisterActivity.this).showToast(Toast.LENGTH_LONG,R.string.update_new_pwd_sure_not_right);
            }
        }else{
            ToastUtil.getInstance(NewUserRegisterActivity.this).showToast(Toast.LENGTH_LONG,errorNotePwd);
        }
        return passed;
    }

    private boolean checkNotEmpty(String str,int errorCode){
        boolean passed = true;
        if(TextUtils.isEmpty(str)){
            passed = false;
            ToastUtil.getInstance(NewUserRegisterActivity.this).showToast(Toast.LENGTH_LONG,errorCode);
        }
        return passed;
    }


    @Override
    protected void onResume() {
        super.onResume();
        startLocation();
    }

    private void startLocation() {
        app.startLocation();
        // The client can be null, in which case no listener is attached and the location fields
        // stay unset.
        if (null != app.getLocationClient()) {
            app.getLocationClient().registerLocationListener(locationReceiver);
        }
    }

    private class LocationReceiver implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The coordinates are stored as decimal strings because RegisterApi takes them as
            // String.
            latitude = String.valueOf(bdLocation.getLatitude());
            longitude = String.valueOf(bdLocation.getLongitude());
            address = bdLocation.getAddrStr();
        }
    }

    private void fetchCodeDuration() {
        VialidateCodeAPI.getVialidateTime(new HttpResponseHandler(this) {
            @Override
            public void doSuccess(boolean isSuccess, String data) {
                if (isSuccess) {
                    try {
                        // Expects a JSON array whose first object holds "number" in seconds. For
                        // example, "90" becomes a countdown of 90 × 1000 = 90000 ms.
                        JSONObject jsonObject = new JSONArray(data).optJSONObject(0);
                        countdownSeconds = jsonObject.getString("number");
                        codeButton.setTextAfter(resendText).setTextBefore(getCodeText).setLenght(Integer.parseInt(countdownSeconds) * 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // If the request fails, the countdown falls back to 60000 ms, which is 60
                    // seconds.
                    codeButton.setTextAfter(resendText).setTextBefore(getCodeText).setLenght(60000l);
                }
            }
        });
    }
}

/*
 * Lets a signed-in user change their password. On submit it trims the three fields and checks that
 * each is non-empty and 6 to 20 characters long. It then checks that the two new entries match and
 * passes the old and new password, with the stored token and phone, to PwdUpdateAPI.pwdUpdate. A
 * successful reply's tokenId is stored in the shared UserInfoBean, and a logout call is made with
 * it. Once that logout succeeds, the screen broadcasts, clears saved login data, user info and a
 * cache folder, and finishes with RESULT_OK.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.dornedex.recycle.net.LogoutApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.PwdUpdateAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.CacheUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private Button submitButton;
    private String oldPwd, newPwd, surePwd;

    /**
     * Supplies the token and phone for the password request, read when the request is sent.
     */
    private UserInfoBean userInfo = UserInfoBean.getInstance();

    //保存返回的tokenId
    private void saveToken(String loginJson) {
        // Expects backdata to be a JSON array whose first object holds tokenId. A parse failure is
        // only printed, so the logout step never runs and the screen stays open.
        try {
            JSONArray jsonA = new JSONArray(loginJson);
            JSONObject jsonO = jsonA.getJSONObject(0);
            String token = jsonO.getString("tokenId");
            UserInfoBean.getInstance().setTokenId(token);
            refreshUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false after one toast: strId when the trimmed value is empty, or the shared length
     * message for under 6 or over 20 characters. For example, "abc12" (5) fails, while "  abcdef "
     * trims to 6 and passes.
     */
    private boolean checkPassword(String pwd, int strId) {
        boolean result = true;
        if (!TextUtils.isEmpty(pwd)) {
            if (pwd.length() < 6 || pwd.length() > 20) {
                ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_right);
                result = false;
            }
        } else {
            ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, strId);
            result = false;
        }
        return result;
    }

    private void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        oldPwdEdit = (EditText) findViewById(R.id.update_info_editText_oldPwd);
        newPwdEdit = (EditText) findViewById(R.id.update_info_new_editText);
        surePwdEdit = (EditText) findViewById(R.id.update_info_new_sure_editText);
        submitButton = (Button) findViewById(R.id.user_update_btn_pwd);
        submitButton.setOnClickListener(this);

        oldPwdEdit.addTextChangedListener(new MyNewTextWatcher(oldPwdEdit, this));
        newPwdEdit.addTextChangedListener(new MyNewTextWatcher(newPwdEdit, this));
        surePwdEdit.addTextChangedListener(new MyNewTextWatcher(surePwdEdit, this));
    }

    private void readInputs() {
        oldPwd = oldPwdEdit.getText().toString().trim();
        newPwd = newPwdEdit.getText().toString().trim();
        surePwd = surePwdEdit.getText().toString().trim();
    }

    private void submit() {
        readInputs();
        // The && chain stops at the first failing field, so each tap shows at most one toast,
        // checked in the order old, new, confirm.
        if (checkPassword(oldPwd, R.string.update_old_pwd_not_null) && checkPassword(newPwd, R.string.update_new_pwd_not_null) && checkPassword(surePwd, R.string.update_new_pwd_sure_not_null)) {
            if (checkPwdMatch()) {
                requestPwdChange();
            }
        }
    }

    private void requestPwdChange() {
        // The handler is bound to this activity; only a true result moves on to storing the token
        // and logging out, and a false result shows nothing here.
        PwdUpdateAPI.pwdUpdate(userInfo.getTokenId(), userInfo.getPhone(), oldPwd, newPwd, new HttpResponseHandler(this) {
            @Override
            public void doSuccess(boolean result, String backdata) {
                if (result) {
                    ToastUtil.getInstance(UpdatePwdActivity.this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_success);
                    saveToken(backdata);
                }
            }
        });
    }

    private boolean checkPwdMatch() {
        boolean res = true;

        // Reached only after all three fields passed checkPassword; the comparison is exact and
        // case-sensitive on the trimmed text.
        if (!newPwd.equals(surePwd)) {
            ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.update_new_pwd_sure_not_same);
            res = false;
        }
        return res;
    }

    private void refreshUserInfo() {
        // Runs right after saveToken stores the new token, so the logout sends that token; the
        // screen only closes once this call reports success.
        LogoutApi.logout(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), new HttpResponseHandler(this) {
            @Override
            public void doSuccess(boolean result, String backdata) {
                finishAfterLogout();
            }
        });
    }

    private void finishAfterLogout() {
        // Sent before local data is cleared, so receivers get it while the session data is still
        // present.
        Intent intent = new Intent("com.lorlebex.main");
        sendBroadcast(intent);

        PrefsUtil.remove("loginJson");
        PrefsUtil.remove("pwd");
        UserInfoBean.clear();
        // Removes a fixed folder under the external storage root as part of dropping the old
        // session.
        CacheUtil.deleteFiles(this, Environment.getExternalStorageDirectory() + "/juyouim/");
        // RESULT_OK tells the caller the password changed and the user is now logged out.
        setResult(RESULT_OK, new Intent(this, UserInfoActivity.class));
        this.finish();
    }

    @Override
    public void onClick(View v) {
        submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alter_pwd_main);
        initTitleBar(getWindow().getDecorView(), R.string.udapte_pwd, this);
        headSaveView.setText(R.string.main_a_str);
        initViews();
        initBackButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Touches the views don't consume hide the keyboard for every field; returning true marks
        // the event as handled.
        imm.hideSoftInputFromWindow(oldPwdEdit.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(newPwdEdit.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(surePwdEdit.getWindowToken(), 0); //强制隐藏键盘
        return true;
    }
}

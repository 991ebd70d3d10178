/*
 * Robolectric tests that drive the user app's account screens against the server from
 * ServerTestBase. They cover login by password and by SMS code, the WeiXin binding screens,
 * registration, password reset and change, and a collector completing his registration. Each test
 * builds activities, types and clicks, then checks toasts, started intents, the prefs and the
 * server's user records. An intent a screen starts is passed to the next buildActivity, and
 * results go back through receiveResult, so the chain follows real navigation. Checks that depend
 * on a server reply wait for it instead of asserting at once.
 */
package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.duiba.credits.CreditActivity;

import com.dornedex.recycle.activity.BangDingActivity;
import com.dornedex.recycle.activity.BindingAccountActivity;
import com.dornedex.recycle.activity.CollectionInfoActivity;
import com.dornedex.recycle.activity.ForgetPwdActivity;
import com.dornedex.recycle.activity.LoginBdActivity;
import com.dornedex.recycle.activity.NewLoginActivity;
import com.dornedex.recycle.activity.NewUserRegisterActivity;
import com.dornedex.recycle.activity.UpdatePwdActivity;
import com.dornedex.recycle.activity.UserInfoActivity;
import com.dornedex.recycle.activity.UserProvisionActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.bean.WeiXinBean;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the user app (U-J17..U-J22, U-J39), through its screens. */
public class AccountJobsTest extends ServerTestBase {
    /**
     * The tests expect a first registration with this phone to succeed and a second one to be
     * refused as taken.
     */
    private static final String NEW_PHONE = "13900000123";

    /**
     * Clicks tv_bd on a fresh login screen before the phone and password are typed, as every
     * password-login test needs.
     */
    private NewLoginActivity passwordLogin() {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        click(login, R.id.tv_bd);
        return login;
    }

    /** Clicks the entry of the shown action sheet that has the text. */
    private static void pickSheetItem(String text) {
        // Uses the latest dialog Robolectric recorded, so call it right after the click that shows
        // the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Types the phone, presses the send button and waits until the server has recorded a code for
     * that phone. It returns the code so callers can type it, or type a different one.
     */
    private String sendCode(Activity a, int phoneId, String phone, int buttonId) throws Exception {
        type(a, phoneId, phone);
        click(a, buttonId);
        waitFor(() -> server.lastCode(phone) != null);
        return server.lastCode(phone);
    }

    /** U-J17: phone + password log in; wrong password and empty phone refused. U-J05: it was the mall tab's login, so the mall opens; a scan does not open it. */
    @Test
    public void passwordLoginStoresTheUser() throws Exception {
        // With no stored user, clicking tab 2 starts the login screen instead of the mall, and the
        // test keeps that intent to return its result later.
        UserInfoBean.clear();
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        Intent toLogin = nextStarted(NewLoginActivity.class);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, toLogin).setup().get();
        click(login, R.id.tv_bd);
        waitFor(() -> PrefsUtil.getString("updatedistance", null) != null);
        click(login, R.id.newlogin_btn);
        // The empty phone is refused before any request, so the toast can be checked without
        // waiting.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_editText, CITIZEN);
        type(login, R.id.login_pwd_editText, "654321");
        click(login, R.id.newlogin_btn);
        // The wrong password is refused by the server, so the test waits for the toast and the
        // screen stays open.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.login_pwd_editText, "123456");
        click(login, R.id.newlogin_btn);
        waitFor(login::isFinishing);
        // On success, the server's token becomes the stored user's token and the phone is kept
        // under phoneSave.
        assertEquals(server.userByPhone(CITIZEN).tokenId, UserInfoBean.getInstance().getTokenId());
        assertEquals(CITIZEN, PrefsUtil.getString("phoneSave", ""));
        // The credit mall opens only when the tab host gets the login result back.
        shadowOf(tabs).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertNotNull(nextStarted(CreditActivity.class));

        // The scan button needs the camera permission. A scan result that carries a url is handed
        // back, and no started activity after it may be the mall, so the loop drains them all.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(tabs, R.id.head_right_ll);
        shadowOf(tabs).receiveResult(nextStarted(CaptureActivity.class), Activity.RESULT_OK, new Intent().putExtra("url", "http://92.example/a"));
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(CreditActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** U-J17, U-J39: a collector with an incomplete registration is sent to complete it; no change, no submit. */
    @Test
    public void incompleteCollectorIsSentToCompleteHisRegistration() throws Exception {
        BackendServer.User recycler = server.userByPhone(RECYCLER);
        // With delFlag "3" on the server record, the test expects login to open
        // CollectionInfoActivity for this user with to_flage "login".
        recycler.delFlag = "3";
        NewLoginActivity login = passwordLogin();
        type(login, R.id.login_phone_editText, RECYCLER);
        type(login, R.id.login_pwd_editText, "123456");
        click(login, R.id.newlogin_btn);
        Intent toCollect = nextStarted(CollectionInfoActivity.class);
        assertEquals(recycler.id, toCollect.getStringExtra("userId"));
        assertEquals("login", toCollect.getStringExtra("to_flage"));

        CollectionInfoActivity collect = Robolectric.buildActivity(CollectionInfoActivity.class, toCollect).setup().get();
        click(collect, R.id.collection_btn_sure);
        // An empty submit is refused first for the missing front ID-card photo.
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        // Each pair is a photo view and the value pickPicture must return after the gallery entry
        // of its sheet is picked.
        int[][] photos = {{R.id.z_img_idcard, 1}, {R.id.b_img_idcard, 3}, {R.id.head_ll_img_u, 6}};
        for (int[] photo : photos) {
            click(collect, photo[0]);
            pickSheetItem("手机相册");
            assertEquals(photo[1], pickPicture(collect));
        }
        // The type sheet opens only after the screen has loaded its data, so the click is repeated
        // until a dialog is showing.
        waitFor(() -> collect.findViewById(R.id.phone_editText_collect).performClick() && ShadowDialog.getLatestDialog().isShowing());
        pickSheetItem("回收站");
        type(collect, R.id.pwd_editText_new, "黄浦区");
        click(collect, R.id.collection_btn_sure);
        // Submitting sends the user back to login with loginout "out" and writes the type, the
        // area and delFlag "0" to the server record.
        Intent back = nextStarted(NewLoginActivity.class);
        assertEquals("out", back.getStringExtra("loginout"));
        assertEquals("2", recycler.recycleTypeId);
        assertEquals("黄浦区", recycler.recycleArea);
        assertEquals("0", recycler.delFlag);
        assertTrue(collect.isFinishing());

        // Reopening with the same intent shows the saved values; the test waits for both before it
        // submits them unchanged.
        CollectionInfoActivity again = Robolectric.buildActivity(CollectionInfoActivity.class, toCollect).setup().get();
        waitFor(() -> "回收站".equals(((TextView) again.findViewById(R.id.phone_editText_collect)).getText().toString()));
        waitFor(() -> ((TextView) again.findViewById(R.id.pwd_editText_new)).getText().toString().equals("黄浦区"));
        // Clears old toasts so that the no-change toast awaited below comes from this screen.
        ShadowToast.reset();
        waitFor(() -> {
            click(again, R.id.collection_btn_sure);
            return "您没有修改任何信息".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** U-J18: log in with an SMS code from the backend; a wrong code is refused. */
    @Test
    public void codeLoginWithTheSentCode() throws Exception {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        String code = sendCode(login, R.id.login_phone_editText, CITIZEN, R.id.clickObtainCode_btn);
        // After a code is sent, the send button stops being clickable.
        assertFalse(login.findViewById(R.id.clickObtainCode_btn).isClickable());
        click(login, R.id.newlogin_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(login, R.id.login_identifyingCode_editText, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.newlogin_btn);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.login_identifyingCode_editText, code);
        click(login, R.id.newlogin_btn);
        waitFor(login::isFinishing);
        assertEquals(server.userByPhone(CITIZEN).tokenId, UserInfoBean.getInstance().getTokenId());
    }

    /** U-J19: the WeChat request, and the binding screens a sign-in opens (callback: OldAccountJobsTest). */
    @Test
    public void wechatLoginBindsThePhoneAccount() throws Exception {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        click(login, R.id.login_by_weixin_iv);
        // The WeiXin button finishes the login screen at once.
        assertTrue(login.isFinishing());

        // The sign-in callback is simulated by writing the loginByWeiXin JSON into the prefs and
        // reloading WeiXinBean from it. BangDingActivity then shows the nickname from that JSON.
        PrefsUtil.putString("loginByWeiXin", "{\"openId\":\"wx-open-1\",\"nickName\":\"微信用户\",\"sex\":\"W\","
                + "\"imgPath\":\"\",\"deviceToken\":\"\",\"source\":\"android\"}");
        WeiXinBean.getInstance().init();
        BangDingActivity bind = Robolectric.buildActivity(BangDingActivity.class).setup().get();
        assertNotNull(withText(bind.getWindow().getDecorView(), "微信用户"));
        type(bind, R.id.login_phone_editText, CITIZEN);
        type(bind, R.id.login_pwd_editText, "000000");
        click(bind, R.id.newlogin_btn);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.login_pwd_editText, "123456");
        click(bind, R.id.newlogin_btn);
        waitFor(bind::isFinishing);
        // Binding with the right password stores the openId on the server record of that phone.
        assertEquals("wx-open-1", server.userByPhone(CITIZEN).openId);
        assertEquals(server.userByPhone(CITIZEN).tokenId, UserInfoBean.getInstance().getTokenId());

        BindingAccountActivity account = Robolectric.buildActivity(BindingAccountActivity.class).setup().get();
        click(account, R.id.quickly_binding_btn);
        // Both quick buttons start screens for a result; BindingAccountActivity finishes only once
        // receiveResult hands that result back.
        ShadowActivity.IntentForResult toBind = shadowOf(account).getNextStartedActivityForResult();
        LoginBdActivity loginBd = Robolectric.buildActivity(LoginBdActivity.class, toBind.intent).setup().get();
        type(loginBd, R.id.newuser_ed_shoujihao, RECYCLER);
        type(loginBd, R.id.newuser_ed_yanzhengma, "123456");
        click(loginBd, R.id.login_btn_mybtn);
        waitFor(loginBd::isFinishing);
        shadowOf(account).receiveResult(toBind.intent, shadowOf(loginBd).getResultCode(), shadowOf(loginBd).getResultIntent());
        assertTrue(account.isFinishing());
        assertEquals(RECYCLER, UserInfoBean.getInstance().getPhone());

        BindingAccountActivity quick = Robolectric.buildActivity(BindingAccountActivity.class).setup().get();
        click(quick, R.id.quickly_register_btn);
        ShadowActivity.IntentForResult toRegister = shadowOf(quick).getNextStartedActivityForResult();
        NewUserRegisterActivity register = Robolectric.buildActivity(NewUserRegisterActivity.class, toRegister.intent).setup().get();
        // sendCode runs first, so the code is in place before the password is typed.
        type(register, R.id.code_editText_user, sendCode(register, R.id.phone_editText_user, NEW_PHONE, R.id.getcode_btn_user));
        type(register, R.id.pwd_editText_user, "abc123");
        click(register, R.id.zhuce_sure_btn);
        waitFor(register::isFinishing);
        shadowOf(quick).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        waitFor(quick::isFinishing);
        // The account created through quick registration also carries the openId.
        assertEquals("wx-open-1", server.userByPhone(NEW_PHONE).openId);
        assertEquals(NEW_PHONE, UserInfoBean.getInstance().getPhone());
    }

    /** U-J20: register from the login screen, read the terms; a taken phone is refused. */
    @Test
    public void registerNewAccountAndTerms() throws Exception {
        NewLoginActivity login = passwordLogin();
        click(login, R.id.newlogin_zhuce);
        Intent toRegister = nextStarted(NewUserRegisterActivity.class);
        NewUserRegisterActivity register = Robolectric.buildActivity(NewUserRegisterActivity.class, toRegister).setup().get();

        click(register, R.id.sy_tiaokuang_new_tv);
        Intent terms = nextStarted(UserProvisionActivity.class);
        UserProvisionActivity page = Robolectric.buildActivity(UserProvisionActivity.class, terms).setup().get();
        // The terms page is loaded from the assets, and the file must exist there.
        assertEquals("file:///android_asset/html/ys_android.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("html/ys_android.html"));

        String code = sendCode(register, R.id.phone_editText_user, NEW_PHONE, R.id.getcode_btn_user);
        type(register, R.id.code_editText_user, code);
        type(register, R.id.pwd_editText_user, "abc12");
        click(register, R.id.zhuce_sure_btn);
        // abc12 has five characters, one short of six, and is refused locally before any request.
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(register, R.id.pwd_editText_user, "abc123");
        // Registering with the citizen's invite code records the citizen as inviter on the new
        // account.
        type(register, R.id.inviteCode_editText_user, server.userByPhone(CITIZEN).inviteCode);
        click(register, R.id.zhuce_sure_btn);
        waitFor(register::isFinishing);
        BackendServer.User user = server.userByPhone(NEW_PHONE);
        // The new record carries the latitude the registration sent.
        assertEquals("23.141442", user.latitude);
        assertEquals(server.userByPhone(CITIZEN).id, user.inviterId);

        NewUserRegisterActivity again = Robolectric.buildActivity(NewUserRegisterActivity.class, toRegister).setup().get();
        type(again, R.id.phone_editText_user, NEW_PHONE);
        type(again, R.id.code_editText_user, "123456");
        type(again, R.id.pwd_editText_user, "abc123");
        // The same phone registered again is refused by the server as already registered.
        click(again, R.id.zhuce_sure_btn);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** U-J21: reset a forgotten password with an SMS code; mismatch and wrong code refused. */
    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        NewLoginActivity login = passwordLogin();
        click(login, R.id.newlogin_tv_wajmm);
        Intent toForget = nextStarted(ForgetPwdActivity.class);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, toForget).setup().get();
        String code = sendCode(forget, R.id.phone_editText_user_for_pwd, CITIZEN, R.id.clickObtainCode_btn);
        type(forget, R.id.code_editText_user_for_pwd, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.pwd_editText_user_for_pwd, "newpass1");
        type(forget, R.id.pwd_editText_user_for_pwd_again, "newpass2");
        click(forget, R.id.zhuce_sure_btn_for_pwd);
        // Mismatched passwords are refused locally before the code is checked; the wrong code is
        // then refused by the server.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.pwd_editText_user_for_pwd_again, "newpass1");
        click(forget, R.id.zhuce_sure_btn_for_pwd);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        type(forget, R.id.code_editText_user_for_pwd, code);
        click(forget, R.id.zhuce_sure_btn_for_pwd);
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // After a reset, no password is kept in the prefs and the user is logged in with the
        // server's token.
        assertNull(PrefsUtil.getString("pwd", null));
        assertEquals(server.userByPhone(CITIZEN).tokenId, UserInfoBean.getInstance().getTokenId());
    }

    /** U-J22: change the password from the profile, then log in anew; a wrong old one is refused. */
    @Test
    public void changePasswordForcesANewLogin() throws Exception {
        logIn(CITIZEN);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(profile, R.id.userinfo_arl_pasword);
        ShadowActivity.IntentForResult toChange = shadowOf(profile).getNextStartedActivityForResult();
        UpdatePwdActivity change = Robolectric.buildActivity(UpdatePwdActivity.class, toChange.intent).setup().get();
        type(change, R.id.update_info_editText_oldPwd, "654321");
        type(change, R.id.update_info_new_editText, "abcdef");
        type(change, R.id.update_info_new_sure_editText, "abcdef");
        click(change, R.id.user_update_btn_pwd);
        // A wrong old password is refused by the server, and the screen stays open for another
        // try.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(change, R.id.update_info_editText_oldPwd, "123456");
        click(change, R.id.user_update_btn_pwd);
        waitFor(change::isFinishing);
        // Success clears loginJson locally and empties the server token, so the old session is
        // gone.
        assertNull(PrefsUtil.getString("loginJson", null));
        assertEquals("", server.userByPhone(CITIZEN).tokenId);
        shadowOf(profile).receiveResult(toChange.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // The profile's handling of the change result opens the login screen, where only the new
        // password works.
        NewLoginActivity login = openNext(NewLoginActivity.class);
        click(login, R.id.tv_bd);
        type(login, R.id.login_phone_editText, CITIZEN);
        type(login, R.id.login_pwd_editText, "abcdef");
        click(login, R.id.newlogin_btn);
        waitFor(login::isFinishing);
    }

    /** U-J17, U-J39: a collector sent to complete his registration leaves his phone, not his password, in the prefs. */
    @Test
    public void incompleteCollectorLoginKeepsNoPassword() throws Exception {
        server.userByPhone(RECYCLER).delFlag = "3";
        NewLoginActivity login = passwordLogin();
        type(login, R.id.login_phone_editText, RECYCLER);
        type(login, R.id.login_pwd_editText, "123456");
        click(login, R.id.newlogin_btn);
        assertNotNull(nextStarted(CollectionInfoActivity.class));
        // Only the phone is kept in the prefs; no password is stored for a collector who is sent
        // to registration.
        assertEquals(RECYCLER, PrefsUtil.getString("phoneSave", ""));
        assertNull(PrefsUtil.getString("pwd", null));
    }

    /** U-J05: closing the mall tab's login without logging in opens no mall. */
    @Test
    public void closingTheMallLoginOpensNoMall() throws Exception {
        UserInfoBean.clear();
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        Intent toLogin = nextStarted(NewLoginActivity.class);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, toLogin).setup().get();
        // The close button finishes login without a user. Its result is handed back, and no
        // started activity after it may be the mall.
        click(login, R.id.newlogin_image_tc);
        assertTrue(login.isFinishing());
        shadowOf(tabs).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(CreditActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}

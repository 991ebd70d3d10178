/*
 * Walks the older account screens as a user would: typing into fields, clicking buttons and
 * following the activity each screen starts. The screens covered are login, registration,
 * forgotten and changed password, profile logout, the legal pages and the sign-in callback. The
 * helpers type, click, openNext, nextStarted and waitFor come from ServerTestBase. Server state
 * such as sent verification codes, user type, location and token is read back to check what each
 * screen sent. Refusals made on the device are checked on the latest toast at once, while those
 * needing the server are awaited through waitFor, since their answer arrives asynchronously.
 */
package com.lorlebex.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.activity.AdviceForYouActivity;
import com.lorlebex.recovery.ui.activity.ForgetPwdActivity;
import com.lorlebex.recovery.ui.activity.LoginActivity;
import com.lorlebex.recovery.ui.activity.UpdatePwdActivity;
import com.lorlebex.recovery.ui.activity.UserInfoActivity;
import com.lorlebex.recovery.ui.activity.UserRegisterActivity;
import com.lorlebex.recovery.utils.db.DBServer;
import com.lorlebex.recovery.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the older screens (R-J01..R-J07, R-J33, R-J34, R-J38, R-J40). */
public class OldAccountJobsTest extends ServerTestBase {
    /**
     * Expected to be unregistered at the start of each test; registering it a second time draws
     * the already-registered toast.
     */
    private static final String NEW_PHONE = "13900000456";

    /**
     * A null intent builds the plain login screen; the loginout extra changes where its guest link
     * leads.
     */
    private LoginActivity login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Registers through the older screen with the registerType the login screen gives. */
    private void register(int entry, String phone) throws Exception {
        // entry is the id of the login screen's citizen or recycler button, which decides the user
        // type the new account gets.
        LoginActivity login = login(null);
        click(login, entry);
        UserRegisterActivity register = openNext(UserRegisterActivity.class);
        // The scrolling notice getting text is taken as the screen having loaded, before anything
        // is typed.
        waitFor(() -> ((TextView) register.findViewById(R.id.autoScrollTextView_tv)).getText().length() > 0);
        type(register, R.id.phone_editText_user, phone);
        click(register, R.id.getcode_btn_user);
        // The code button makes the server issue a code, which the test reads back rather than
        // guessing.
        waitFor(() -> server.lastCode(phone) != null);
        type(register, R.id.code_editText_user, server.lastCode(phone));
        type(register, R.id.pwd_editText_user, "pass1234");
        click(register, R.id.zhuce_sure_btn);
        // A successful registration finishes the screen, and its toast is checked afterwards.
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    /** R-J01: the process start made the manifest's application the one the older screens reach. */
    @Test
    public void processStartOlderScreensReachTheApplication() {
        assertSame(app, RecoveryApplication.getInstance());
        // The image loader must already be set up by process start, before any screen is opened.
        assertTrue(ImageLoader.getInstance().isInited());
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // Building a screen must leave a location client on the application.
        assertNotNull(RecoveryApplication.getInstance().getmLocClient());
        assertFalse(register.isFinishing());
    }

    /** R-J02: log in, categories and refetch distance stored, then the main tabs; refusals shown. */
    @Test
    public void loginStoresCategoriesAndOpensTheMainTabs() throws Exception {
        LoginActivity login = login(null);
        // Opening the login screen fetches categories into DBServer and the updatedistance
        // preference; both must be present before any login is tried.
        waitFor(() -> !new DBServer(app).findAll().isEmpty() && PrefsUtil.getString("updatedistance", null) != null);
        assertEquals("2000", PrefsUtil.getString("updatedistance", null));
        click(login, R.id.login_btn_mybtn);
        // An empty phone and a five-character password are refused on the device, so the toast is
        // checked at once; the wrong password 654321 needs the server and is awaited.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_editText, CITIZEN);
        type(login, R.id.login_pwd_editText, "12345");
        click(login, R.id.login_btn_mybtn);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd_editText, "654321");
        click(login, R.id.login_btn_mybtn);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.login_pwd_editText, "123456");
        click(login, R.id.login_btn_mybtn);
        // The right password must open the tabs, close the login screen, store the server's token
        // and remember the phone.
        assertNotNull(nextStarted(MainTabHostActivity.class));
        assertTrue(login.isFinishing());
        assertEquals(server.userByPhone(CITIZEN).tokenId, UserInfoBean.getInstance().getTokenId());
        assertEquals(CITIZEN, PrefsUtil.getString("phonesave", null));
    }

    /** R-J03: a guest leaves the login screen; after a log-out it leads to the main tabs. */
    @Test
    public void guestEntersWithoutLoggingIn() throws Exception {
        LoginActivity gate = login(null);
        // Without the loginout extra the guest link only closes the screen and starts nothing.
        click(gate, R.id.to_main_tv);
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With loginout set to out, the same link opens the main tabs instead.
        LoginActivity afterLogout = login(new Intent().putExtra("loginout", "out"));
        click(afterLogout, R.id.to_main_tv);
        assertNotNull(nextStarted(MainTabHostActivity.class));
    }

    /** R-J04, R-J07: a citizen registers with the sent code and reads both legal pages. */
    @Test
    public void citizenRegistersAndReadsTheTerms() throws Exception {
        register(R.id.login_user_register, NEW_PHONE);
        BackendServer.User user = server.userByPhone(NEW_PHONE);
        // userType 2 marks a citizen here and 1 a recycler; the latitude is the location sent at
        // registration.
        assertEquals("2", user.userType);
        assertEquals("23.141442", user.latitude);

        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // Each row holds the flag the page is opened with, its asset file and a title the page
        // must show.
        String[][] pages = {{"1", "ys_android.html", "服务协议"}, {"2", "falv_android.html", "法律声明"}};
        for (String[] page : pages) {
            // Flag 1 belongs to the terms link and flag 2 to the legal notice link.
            click(register, page[0].equals("1") ? R.id.sy_tiaokuang_new_tv : R.id.lawy_new_tv);
            Intent intent = nextStarted(AdviceForYouActivity.class);
            assertEquals(page[0], intent.getStringExtra("service_flage"));
            AdviceForYouActivity advice = Robolectric.buildActivity(AdviceForYouActivity.class, intent).setup().get();
            assertEquals("file:///android_asset/html/" + page[1],
                    shadowOf((WebView) advice.findViewById(R.id.webview)).getLastLoadedUrl());
            assertNotNull(withText(advice.getWindow().getDecorView(), page[2]));
            assertNotNull(app.getAssets().open("html/" + page[1]));
        }

        // Registering the same number again must be refused as already registered, whatever code
        // is typed.
        type(register, R.id.phone_editText_user, NEW_PHONE);
        type(register, R.id.code_editText_user, "123456");
        type(register, R.id.pwd_editText_user, "pass1234");
        click(register, R.id.zhuce_sure_btn);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** R-J05: a recycler registers; his log in is refused until his details are complete. */
    @Test
    public void recyclerRegistersAndNeedsHisDetailsBeforeLogIn() throws Exception {
        register(R.id.login_rec_register, NEW_PHONE);
        assertEquals("1", server.userByPhone(NEW_PHONE).userType);
        LoginActivity login = login(null);
        type(login, R.id.login_phone_editText, NEW_PHONE);
        type(login, R.id.login_pwd_editText, "pass1234");
        click(login, R.id.login_btn_mybtn);
        // The recycler's login is refused until his recycler details are complete, and the screen
        // stays open.
        waitFor(() -> "请先完善回收员资料".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /** R-J06: reset a forgotten password with the sent code; a wrong code is refused. */
    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        LoginActivity login = login(null);
        click(login, R.id.login_forget_pwd);
        ForgetPwdActivity forget = openNext(ForgetPwdActivity.class);
        type(forget, R.id.phone_editText_user_for_pwd, CITIZEN);
        click(forget, R.id.clickObtainCode_btn);
        waitFor(() -> server.lastCode(CITIZEN) != null);
        String code = server.lastCode(CITIZEN);
        type(forget, R.id.pwd_editText_user_for_pwd, "reset99");
        type(forget, R.id.pwd_editText_user_for_pwd_again, "reset99");
        click(forget, R.id.zhuce_sure_btn_for_pwd);
        // Submitting without a code is refused on the device, before any server call.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Chooses a code sure to differ from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(forget, R.id.code_editText_user_for_pwd, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.zhuce_sure_btn_for_pwd);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        type(forget, R.id.code_editText_user_for_pwd, code);
        click(forget, R.id.zhuce_sure_btn_for_pwd);
        // Success finishes the reset screen and returns to the same login screen, where the new
        // password must work.
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_editText, CITIZEN);
        type(login, R.id.login_pwd_editText, "reset99");
        click(login, R.id.login_btn_mybtn);
        assertNotNull(nextStarted(MainTabHostActivity.class));
    }

    /** R-J33, R-J34: change the password from the older profile, then log out from it. */
    @Test
    public void olderProfileChangesPasswordAndLogsOut() throws Exception {
        logIn(CITIZEN);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(profile, R.id.rl7_pwd);
        UpdatePwdActivity change = openNext(UpdatePwdActivity.class);
        type(change, R.id.update_info_editText_oldPwd, "123456");
        type(change, R.id.update_info_new_editText, "abcdef");
        type(change, R.id.update_info_new_sure_editText, "abcdeg");
        click(change, R.id.user_update_btn_pwd);
        // Mismatched new passwords are refused on the device; a wrong old password needs the
        // server and is awaited.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.update_info_editText_oldPwd, "654321");
        type(change, R.id.update_info_new_sure_editText, "abcdef");
        click(change, R.id.user_update_btn_pwd);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.update_info_editText_oldPwd, "123456");
        click(change, R.id.user_update_btn_pwd);
        // A changed password sends the user to log in again and closes the change screen.
        assertNotNull(nextStarted(LoginActivity.class));
        assertTrue(change.isFinishing());

        LoginActivity login = login(null);
        type(login, R.id.login_phone_editText, CITIZEN);
        type(login, R.id.login_pwd_editText, "abcdef");
        click(login, R.id.login_btn_mybtn);
        assertNotNull(nextStarted(MainTabHostActivity.class));
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Logging out must start the login screen with loginout set to out, drop the stored
        // loginJson and blank the user's token on the server.
        click(again, R.id.user_logout_adjumets_recode);
        Intent toLogin = nextStarted(LoginActivity.class);
        assertEquals("out", toLogin.getStringExtra("loginout"));
        assertNull(PrefsUtil.getString("loginJson", null));
        assertEquals("", server.userByPhone(CITIZEN).tokenId);
    }

    /** R-J38: an older screen tells the user when the network is gone. */
    @Test
    public void olderScreenWarnsWithoutNetwork() {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        login(null);
        // A login screen opened while the network is up must show no warning.
        assertFalse("网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(net).setActiveNetworkInfo(null);
        login(null);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    /** R-J40: the WeChat callback opens and, with no sign-in behind it, closes. */
    @Test
    public void wechatCallbackClosesWithoutASignIn() {
        // Built with no intent data, the callback screen finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /** R-J02: a login keeps the phone for the next time, not the password. */
    @Test
    public void loginKeepsNoPassword() throws Exception {
        LoginActivity login = login(null);
        type(login, R.id.login_phone_editText, CITIZEN);
        type(login, R.id.login_pwd_editText, "123456");
        click(login, R.id.login_btn_mybtn);
        assertNotNull(nextStarted(MainTabHostActivity.class));
        assertEquals(CITIZEN, PrefsUtil.getString("phonesave", null));
        // After a login the preferences must hold the phone under phonesave and nothing under pwd.
        assertNull(PrefsUtil.getString("pwd", null));
    }
}

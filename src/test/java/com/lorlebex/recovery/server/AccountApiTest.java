package com.lorlebex.recovery.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornedex.recycle.net.AccountApi;
import com.dornedex.recycle.net.LoginApi;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.api.ForgetPwdAPDI;
import com.lorlebex.recovery.api.HttpDealPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.LoginOutAPI;
import com.lorlebex.recovery.api.PwdUpdateAPI;
import com.lorlebex.recovery.api.UpdateHeadImageAPI;
import com.lorlebex.recovery.api.UpdateUserAPI;
import com.lorlebex.recovery.api.UserRegisterAPI;
import com.lorlebex.recovery.api.VialidateCodeAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The account calls through the app's own API classes against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private static final String PHONE = "13900000001";
    private BackendServer server;

    interface Call {
        void send(HttpResponseHandler handler) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        server.connectApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the call and idles the main looper until the handler got its answer: {ok, data}. */
    private String[] api(Call call) throws Exception {
        final String[] result = new String[2];
        call.send(new HttpResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void doSuccess(boolean isSuccess, String json) {
                result[1] = json;
                result[0] = String.valueOf(isSuccess);
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result[0]);
        return result;
    }

    private String[] login(String phone, String password) throws Exception {
        return api(h -> HttpDealPI.login(phone, password, h));
    }

    private static byte[] get(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void registrationNeedsTheSentCodeAndLoginNeedsTheRightPassword() throws Exception {
        assertEquals("true", api(h -> VialidateCodeAPI.getVialidateCode(PHONE, h))[0]);
        String code = server.lastCode(PHONE);
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertEquals("false", api(h -> UserRegisterAPI.register(PHONE, wrong, "secret1", "", "", "2", null, null, h))[0]);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertEquals("true", api(h -> UserRegisterAPI.register(PHONE, code, "secret1", "", "", "2", "31.23", "121.47", h))[0]);
        assertEquals("false", api(h -> UserRegisterAPI.register(PHONE, code, "secret1", "", "", "2", null, null, h))[0]);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        String[] ok = login(PHONE, "secret1");
        assertEquals("true", ok[0]);
        JSONObject user = JSON.parseObject(ok[1]);
        assertEquals(server.userByPhone(PHONE).tokenId, user.getString("tokenId"));
        assertEquals("2", user.getString("userType"));
        assertEquals("31.23", user.getString("lat"));
        assertEquals(PrefsUtil.getString("deviceToken", null), user.getString("deviceToken"));

        assertEquals("false", login(PHONE, "secret2")[0]);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("false", login("13900000009", "secret1")[0]);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codesThatWereNotSentOrComeTooSoonAreRefused() throws Exception {
        assertEquals("false", api(h -> UserRegisterAPI.register(PHONE, "123456", "secret1", "", "", "2", null, null, h))[0]);
        assertEquals("false", api(h -> AccountApi.loginByCode("2", PHONE, "123456", h))[0]);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        String[] interval = api(VialidateCodeAPI::getVialidateTime);
        assertEquals("60", JSON.parseArray(interval[1]).getJSONObject(0).getString("number"));
        assertEquals("true", api(h -> VialidateCodeAPI.getVialidateCode(PHONE, h))[0]);
        assertEquals("false", api(h -> VialidateCodeAPI.getVialidateCode(PHONE, h))[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码已发送，请"));

        String[] quick = api(h -> AccountApi.loginByCode("2", PHONE, server.lastCode(PHONE), h));
        assertEquals("2", JSON.parseObject(quick[1]).getString("regType"));
        assertEquals("false", api(h -> AccountApi.loginByCode("2", PHONE, server.lastCode(PHONE), h))[0]);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profilePasswordResetAndLogout() throws Exception {
        String phone = "13800000002";
        JSONObject user = JSON.parseObject(login(phone, "123456")[1]);
        String token = user.getString("tokenId");
        String id = user.getString("id");

        String[] edited = api(h -> UpdateUserAPI.updateUserInfo(token, id, "小王", "", "", "W", "人民路1号", "", h));
        assertEquals("小王", JSON.parseArray(edited[1]).getJSONObject(0).getString("nickName"));
        assertEquals("W", JSON.parseArray(api(h -> UpdateUserAPI.findUserInfo(token, id, h))[1]).getJSONObject(0).getString("sex"));
        File avatar = File.createTempFile("head", ".jpg");
        Files.write(avatar.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        String imgPath = JSON.parseArray(api(h -> UpdateHeadImageAPI.updateHeadImage(token, id, avatar, h))[1])
                .getJSONObject(0).getString("imgPath");
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), get(server.getBaseUrl() + imgPath));

        assertEquals("false", api(h -> PwdUpdateAPI.pwdUpdate(token, phone, "654321", "abcdef", h))[0]);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        String[] changed = api(h -> PwdUpdateAPI.pwdUpdate(token, phone, "123456", "abcdef", h));
        String newToken = JSON.parseArray(changed[1]).getJSONObject(0).getString("tokenId");
        assertNotEquals(token, newToken);
        assertEquals("false", api(h -> UpdateUserAPI.findUserInfo(token, id, h))[0]);
        assertEquals("false", login(phone, "123456")[0]);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        JSONObject sent = JSON.parseObject(api(h -> VialidateCodeAPI.getVialidateCodeByForPwd(phone, h))[1]);
        assertEquals("60", sent.getString("validate_time"));
        assertEquals("true", api(h -> ForgetPwdAPDI.forgetPwd(phone, server.lastCode(phone), "reset1", h))[0]);
        String[] reset = api(h -> AccountApi.updatePassword("2", phone, "reset2", h));
        String resetToken = JSON.parseObject(reset[1]).getString("tokenId");
        assertEquals("true", login(phone, "reset2")[0]);

        String latest = server.userByPhone(phone).tokenId;
        assertEquals("true", api(h -> LoginOutAPI.logout(id, h))[0]);
        assertEquals("false", api(h -> LoginApi.login(id, latest, "", h))[0]);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNotEquals(resetToken, latest);
    }
}

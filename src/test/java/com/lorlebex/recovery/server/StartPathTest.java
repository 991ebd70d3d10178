package com.lorlebex.recovery.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The calls on the start path (splash, main tabs, home page) as their callers send them. */
public class StartPathTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashRenewsTheLoginAndStoresPositionAndPushToken() throws Exception {
        JSONObject user = Http.post(server, "/mobile/login", "phone", "13800000001", "password", "123456")
                .getJSONObject("return_info");
        String id = user.getString("id");
        String token = user.getString("tokenId");
        assertEquals("1", user.getString("userType"));

        JSONObject again = Http.post(server, "/mobile/autoLogin", "userId", id, "token_id", token, "deviceInfo", "robolectric");
        assertEquals(token, again.getJSONObject("return_info").getString("tokenId"));
        assertEquals("登录已失效，请重新登录",
                Http.post(server, "/mobile/autoLogin", "userId", id, "token_id", "stale").getString("common_return"));

        Http.post(server, "/mobile/updateAddress", "userId", id, "latitude", "31.25", "longitude", "121.5",
                "address", "外滩", "token_id", token);
        assertEquals("31.25", server.userByPhone("13800000001").curLat);
        JSONArray edited = Http.post(server, "/mobile/editUserinfo", "tokend_id", token, "userId", id,
                "nickName", "张师傅", "sex", "M", "address", "外滩", "deviceToken", "push-2").getJSONArray("return_info");
        assertEquals("push-2", edited.getJSONObject(0).getString("deviceToken"));
    }

    @Test
    public void popupShowsOncePerDayAndUpdateComparesVersions() throws Exception {
        JSONObject popup = Http.post(server, "/mobile/v2/popupWindow", "userId", "2", "tokenId", "", "deviceToken", "d")
                .getJSONObject("return_info");
        assertEquals("0", popup.getString("state"));
        assertTrue(new String(Http.get(popup.getString("url")), StandardCharsets.UTF_8).contains("androidObj.dismiss()"));
        assertEquals("1", Http.post(server, "/mobile/v2/popupWindow", "userId", "2")
                .getJSONObject("return_info").getString("state"));

        JSONObject old = Http.post(server, "/mobile/v2/appVersion", "type", "1", "userType", "2", "version", "0.9")
                .getJSONObject("return_info");
        assertEquals(1, old.getIntValue("needUpdate"));
        assertEquals(1, old.getIntValue("forceUpdate"));
        JSONObject current = Http.post(server, "/mobile/v2/appVersion", "type", "1", "userType", "2",
                "version", old.getString("version")).getJSONObject("return_info");
        assertEquals(0, current.getIntValue("needUpdate"));
    }

    @Test
    public void homePageListsComeFromTheContentWithWorkingLinks() throws Exception {
        JSONArray top = Http.post(server, "/mobile/v2/homeInfo/banner", "position", "top").getJSONArray("return_info");
        assertEquals(2, top.size());
        assertTrue(Http.get(top.getJSONObject(0).getString("articleImgPath")).length > 0);
        assertTrue(new String(Http.get(top.getJSONObject(0).getString("url")), StandardCharsets.UTF_8).contains("旧衣回收"));

        JSONArray types = Http.post(server, "/mobile/v2/homeInfo/recycleType").getJSONArray("return_info");
        JSONObject param = JSON.parseObject(types.getJSONObject(4).getString("paramObj"));
        assertTrue(param.getString("url").contains("mobile/v2/newOrder/clothesOrderForm"));

        JSONObject hot = Http.post(server, "/mobile/v2/homeInfo/hotActivity", "type", "0", "status", "0",
                "pageNo", "1", "pageSize", "1");
        assertEquals(1, hot.getJSONArray("return_info").size());
        assertEquals(2, hot.getIntValue("countNo"));

        JSONArray near = Http.post(server, "/mobile/v2/homeInfo/peripheralList", "latitude", "31.2317",
                "longitude", "121.4752", "pageNo", "1", "pageSize", "6").getJSONArray("return_info");
        assertEquals("0m", near.getJSONObject(0).getString("distance"));
        assertTrue(near.getJSONObject(1).getString("distance").endsWith("km"));
    }
}

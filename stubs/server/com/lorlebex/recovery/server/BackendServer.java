/*
 * Stand-in for the app's backend (the server behind BaseAPI.BASE_URL). A small HTTP server on
 * 127.0.0.1 that keeps users, tokens, SMS codes, orders, messages, points and uploaded files in
 * memory, seeds its content from stubs/server/content.json and answers every call from that state
 * and the request, in the envelope the app parses:
 * {"common_return":1,"return_info":...} on success, {"common_return":"<message>"} on failure,
 * plus "pageNo"/"countNo" on paged lists.
 */
package com.lorlebex.recovery.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.sdk.openapi.StringConfig;
import com.lorlebex.recovery.api.BaseAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** A user as the server keeps it; {@link #userJson} turns it into the app's login JSON. */
    public static class User {
        public String id, phone, userType, nickName, sex = "M", realName = "", idCard = "", address = "";
        public String latitude = "", longitude = "", imgPath = "/upload/head/default.png";
        public String tokenId = "", deviceToken = "", inviteCode, inviterId = "";
        public String workStatus = "2", integralCard = "", origin = "0", regType = "1", delFlag = "0";
        public String curLat = "", curLng = "";
        public int integral;
        String salt, passwordHash;
        public String openId = "", recycleTypeId = "", recycleArea = "", frontFile = "", backFile = "", headerFile = "";
        public final List<JSONObject> gifts = new ArrayList<JSONObject>();
        public String stickerCode = "", lastAwardDay = "";
    }

    /** An order; the order calls fill it, the login JSON counts it. */
    public static class Order {
        public String id, userId, grabUserId = "", state = "1", appraiseState = "1";
        /** state: 1 created (未接单), 2 taken, 3 confirmed (已收货, awaiting appraisal), 4 appraised, 6 cancelled. */
        public String orderNumber, orderType = "2", matTypeId = "", matTypeName = "", address = "";
        public String latitude = "", longitude = "", apmTime = "", businessTime = "", content = "", recordingPath = "";
        public String userName = "", phone = "", weight = "", createTime = "", targetUserId = "", conpleteTime = "";
        public String cancelReason = "", cancelExplain = "", value = "", appraisalTime = "", appraisalContent = "";
        /** Recyclers who ignored the order. */
        public final List<String> ignoredBy = new ArrayList<String>();
    }

    /** A message shown in the user's message list. */
    public static class Message {
        public String id, userId, type, title, content, createTime;
    }

    static class Code {
        final String code;
        final long sentAt;
        boolean used;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** A failed call: the message goes to common_return, info (if any) to return_info. */
    static class Fail extends Exception {
        final Object info;

        Fail(String message) {
            this(message, null);
        }

        Fail(String message, Object info) {
            super(message);
            this.info = info;
        }
    }

    /** A page of a list: answered with pageNo/countNo beside return_info. */
    static class Page {
        final List<?> rows;
        final int pageNo, countNo;

        Page(List<?> all, Request r, int defaultSize) {
            int size = Math.max(1, r.intOf("pageSize", defaultSize));
            pageNo = Math.max(1, r.intOf("pageNo", 1));
            countNo = (all.size() + size - 1) / size;
            int from = Math.min(all.size(), (pageNo - 1) * size);
            rows = all.subList(from, Math.min(all.size(), from + size));
        }
    }

    static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** The form fields (query and body), uploaded files and the base URL the caller used. */
    static class Request {
        final Map<String, String> form = new HashMap<String, String>();
        final Map<String, Upload> files = new HashMap<String, Upload>();
        String base, path;

        String opt(String... keys) {
            for (String key : keys) {
                String value = form.get(key);
                if (value != null && !value.trim().isEmpty()) {
                    return value.trim();
                }
            }
            return "";
        }

        String need(String key) throws Fail {
            String value = opt(key);
            if (value.isEmpty()) {
                throw new Fail("参数不完整：" + key);
            }
            return value;
        }

        int intOf(String key, int fallback) {
            try {
                return Integer.parseInt(opt(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String token() {
            return opt("token_id", "tokend_id", "tokenId", "token");
        }
    }

    interface Api {
        Object answer(Request r) throws Fail;
    }

    interface WebPage {
        byte[] render(Request r) throws Fail;
    }

    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPwWR8AAAKWAUz5yDqGAAAAAElFTkSuQmCC");

    private final HttpServer http;
    private final JSONObject content;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> apis = new LinkedHashMap<String, Api>();
    private final Map<String, WebPage> pages = new LinkedHashMap<String, WebPage>();

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, Long> verifiedForReset = new HashMap<String, Long>();
    private final Map<String, String> popupDay = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final List<Order> orders = new ArrayList<Order>();
    public final List<Message> messages = new ArrayList<Message>();
    /** Feedback sent from the settings screens: userId, title, content. */
    public final List<JSONObject> feedback = new ArrayList<JSONObject>();
    /** SDK sessions (id -> appUid) and the user info uploaded per appUid. */
    public final Map<String, String> sdkSessions = new HashMap<String, String>();
    public final Map<String, String> sdkUserInfo = new HashMap<String, String>();
    /** Uids whose push connection is open. */
    public final List<String> pushOnline = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket pushSocket;
    private int nextId = 1;

    private BackendServer(int port, String contentFile) throws IOException {
        content = JSON.parseObject(new String(Files.readAllBytes(Paths.get(contentFile)), StandardCharsets.UTF_8));
        for (Object image : content.getJSONArray("images")) {
            // Every image path listed in content.json answers with these same placeholder bytes,
            // not a stored picture.
            files.put((String) image, PLACEHOLDER_PNG);
        }
        for (Object seed : content.getJSONArray("users")) {
            seedUser((JSONObject) seed);
        }
        for (Object gift : content.getJSONArray("gifts")) {
            giveGift((JSONObject) gift);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) with the content of stubs/server/content.json. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, System.getProperty("backend.content", "stubs/server/content.json"));
    }

    public void stop() {
        http.stop(0);
        try {
            if (pushSocket != null) {
                pushSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Points the app's server address settings (backend and SDK hosts) at this server. */
    public void connectApp() {
        String base = getBaseUrl();
        BaseAPI.BASE_URL = base;
        StringConfig.SDK_INIT_URL = base + "/service/auth/login/1.1/";
        StringConfig.CHANNEL_LIST_BASE_URL = base + "/sdk/service/channel/allToappidV2/";
        StringConfig.NEWS_LIST_BASE_URL = base + "/sdk/service/news/channelNews/";
        StringConfig.UPLOAD_USERINFO_BASE_URL = base + "/service/user/update/";
        StringConfig.PUSH_URL = base;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in on " + server.getBaseUrl() + " port " + server.getPort());
        new CountDownLatch(1).await();
    }

    private void routes() {
        // 验证码
        apis.put("/mobile/getVialidateCode", r -> sendCode(r.need("phone")));
        apis.put("/mobile/sendVialidateCode", this::sendCodeForPassword);
        apis.put("/mobile/findValidateTime", r -> rows("number", content.getString("validateTime")));
        apis.put("/mobile/updateDistance", r -> rows("number", content.getString("updateDistance")));
        // 账号
        apis.put("/mobile/register", this::register);
        apis.put("/mobile/login", this::login);
        apis.put("/mobile/loginByCode", this::loginByCode);
        apis.put("/mobile/autoLogin", this::autoLogin);
        apis.put("/mobile/forgetPassword", this::forgetPassword);
        apis.put("/mobile/resetPassword", this::resetPassword);
        apis.put("/mobile/editPassword", this::editPassword);
        apis.put("/mobile/logout", this::logout);
        apis.put("/mobile/appInfo/registerInfo", r -> rows("content", content.getString("registerInfo")));
        apis.put("/mobile/bindWeixin", this::bindWeixin);
        apis.put("/mobile/v2/recycler/types", r -> content.getJSONArray("recyclerTypes"));
        apis.put("/mobile/v2/recycler/info", r -> recyclerInfo(recycler(r)));
        apis.put("/mobile/v2/recycler/submit", this::recyclerSubmit);
        // 个人资料
        apis.put("/mobile/userInfo", r -> Collections.singletonList(userJson(auth(r))));
        apis.put("/mobile/editUserinfo", this::editUserInfo);
        apis.put("/mobile/editImg", this::editImg);
        apis.put("/mobile/updateAddress", this::updateAddress);
        apis.put("/mobile/bindingCard", this::bindCard);
        apis.put("/mobile/v2/user/bindCode", this::bindSticker);
        apis.put("/mobile/v2/share/inviteText", r -> Collections.singletonList(content.getJSONObject("inviteText")));
        apis.put("/mobile/v2/share/info", this::shareInfo);
        apis.put("/mobile/v2/recycle/scanUser", r -> new JSONObject().fluentPut("userId", scanned(r).id));
        apis.put("/mobile/v2/recycle/pointInfo", this::pointInfo);
        apis.put("/mobile/v2/recycle/refuseTypes", r -> items("refuseTypes", r, null, ""));
        apis.put("/mobile/v2/recycle/submit", this::awardRefuse);
        apis.put("/mobile/findByCardAndUserId", this::findByCard);
        apis.put("/mobile/appAddIntegral", this::awardOld);
        // 启动、首页
        apis.put("/mobile/v2/popupWindow", this::popupWindow);
        apis.put("/mobile/v2/appVersion", this::appVersion);
        apis.put("/mobile/v2/homeInfo/banner", r -> items("banners", r, "position", r.opt("position")));
        apis.put("/mobile/v2/homeInfo/recycleType", r -> items("recycleTypes", r, null, ""));
        apis.put("/mobile/v2/homeInfo/hotActivity", this::activities);
        apis.put("/mobile/v2/activity/activityList", this::activities);
        apis.put("/mobile/v2/homeInfo/peripheralList", r -> new Page(nearestFirst(items("peripheralServices", r, null, ""), r), r, 6));
        apis.put("/mobile/v2/homeInfo/expensivePrice", r -> items("prices", r, "type", r.opt("type")));
        apis.put("/mobile/v2/priceList", this::priceTable);
        // 网页（二维码、广告、首页链接）
        pages.put("/mobile/v2/page/", this::contentPage);
        pages.put("/mobile/toUserInfo", this::recyclerPage);
        pages.put("/mobile/toWebRegister", this::registerPage);
        // 预约、订单
        apis.put("/mobile/orderForm/getMatType", r -> content.getJSONArray("matTypes"));
        apis.put("/mobile/orderForm/submit", this::submitOrder);
        apis.put("/mobile/orderForm/sellRecordList", this::sellRecordList);
        apis.put("/mobile/orderForm/sellRecordDetail", r -> Collections.singletonList(orderJson(visibleOrder(auth(r), r))));
        apis.put("/mobile/orderForm/cancelOrder", this::cancelOrder);
        apis.put("/mobile/grabSingle", this::grabOrder);
        apis.put("/mobile/orderForm/ignoreOrder", this::ignoreOrder);
        apis.put("/mobile/orderForm/confirmReceipt", this::confirmReceipt);
        apis.put("/mobile/appraisal/submit", this::appraise);
        apis.put("/mobile/appraisal/getAppraisalList", this::appraisals);
        apis.put("/mobile/orderForm/recoveryHistory", this::recoveryHistory);
        apis.put("/mobile/v2/newOrder/getZoneinfo", this::zones);
        pages.put("/mobile/orderForm/page/", this::orderPage);

        // 回收员、地图、旧版订单
        apis.put("/mobile/harmfulTypeList", r -> items("mapTypes", r, null, ""));
        apis.put("/mobile/harmfulList", r -> nearestFirst(items("hazardPoints", r, "mapType", r.need("mapType")), r));
        apis.put("/mobile/userList", this::recyclersNearBy);
        apis.put("/mobile/changWorkStatus", this::changeWorkStatus);

        // 积分卡、二维码、礼品、排行
        apis.put("/mobile/userGift/myGift", r -> new Page(auth(r).gifts, r, 7));
        apis.put("/mobile/userRank", this::ranking);
        apis.put("/mobile/priceList", r -> rows("content", priceTable()));
        apis.put("/mobile/userDetail", this::userDetail);

        // 设置、消息、推送、SDK
        apis.put("/mobile/news/list", r -> new Page(messagesOf(auth(r)), r, 7));
        apis.put("/mobile/news/deleteNews", this::deleteMessage);
        apis.put("/mobile/appInfo/feedbackSave", this::saveFeedback);
        apis.put("/mobile/appInfo/aboutUs", r -> rows("content", content.getString("aboutUs")));
        pages.put("/service/auth/login/1.1/", this::sdkLogin);
        pages.put("/service/user/update/1.1/", this::sdkUserUpdate);
        pages.put("/mpa/app_login", this::pushLogin);
    }

    // ---------------------------------------------------------------- SMS codes

    private Object sendCode(String phone) throws Fail {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("手机号码格式不正确");
        }
        long now = System.currentTimeMillis();
        Code last = codes.get(phone);
        long wait = content.getLongValue("validateTime") * 1000 - (now - (last == null ? 0 : last.sentAt));
        if (last != null && wait > 0) {
            throw new Fail("验证码已发送，请" + (wait + 999) / 1000 + "秒后再试");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, now));
        // The code is printed to standard output instead of being sent by SMS; lastCode hands it
        // to callers in the same process.
        System.out.println("[backend] SMS " + phone + ": 您的验证码是" + code);
        return "验证码已发送";
    }

    private Object sendCodeForPassword(Request r) throws Fail {
        String phone = r.need("phone");
        if (userByPhone(phone) == null) {
            throw new Fail("该手机号未注册");
        }
        sendCode(phone);
        JSONObject info = new JSONObject(true);
        info.put("validate_time", content.getString("validateTime"));
        info.put("validate_code", "");
        return info;
    }

    private void checkCode(String phone, String code) throws Fail {
        Code sent = codes.get(phone);
        long valid = content.getLongValue("codeValidMinutes") * 60000;
        if (sent == null || sent.used || !sent.code.equals(code) || System.currentTimeMillis() - sent.sentAt > valid) {
            throw new Fail("验证码错误或已过期");
        }
        sent.used = true;
    }

    // ---------------------------------------------------------------- account

    private Object register(Request r) throws Fail {
        String phone = r.need("phone");
        String password = r.need("password");
        if (userByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        String userType = r.opt("userType").isEmpty() ? "2" : r.opt("userType");
        if (!userType.equals("1") && !userType.equals("2")) {
            throw new Fail("用户类型不正确");
        }
        checkCode(phone, r.opt("validateCode", "code"));
        User inviter = findInviter(r.opt("inviteCode"), r.opt("tUserId"));
        User u = newUser(phone, userType);
        setPassword(u, password);
        u.realName = r.opt("realName");
        u.idCard = r.opt("idCard");
        u.latitude = number(r.opt("latitude"));
        u.longitude = number(r.opt("longitude"));
        u.address = r.opt("address");
        if (userType.equals("1")) {
            u.delFlag = "3";
        }
        if (inviter != null) {
            int points = content.getIntValue("inviteIntegral");
            u.inviterId = inviter.id;
            inviter.integral += points;
            message(inviter, "1", "邀请奖励", "好友" + mask(phone) + "已注册，奖励您" + points + "积分");
        }
        return "注册成功";
    }

    private User findInviter(String inviteCode, String inviterId) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(inviteCode) || u.id.equals(inviterId)) {
                return u;
            }
        }
        return null;
    }

    private Object login(Request r) throws Fail {
        User u = userByPhone(r.need("phone"));
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        if (u.passwordHash == null) {
            throw new Fail("该账号未设置密码，请用验证码登录");
        }
        if (!u.passwordHash.equals(hash(u.salt, r.need("password")))) {
            throw new Fail("密码错误");
        }
        return signIn(u, r);
    }

    private Object loginByCode(Request r) throws Fail {
        String phone = r.need("phone");
        checkCode(phone, r.opt("validateCode", "code"));
        User u = userByPhone(phone);
        if (u == null) {
            u = newUser(phone, "2");
            u.regType = "2";
        }
        return signIn(u, r);
    }

    /** A new token for the user, or the qualification failure for a recycler who lacks one. */
    private Object signIn(User u, Request r) throws Fail {
        u.tokenId = newToken();
        if (!r.opt("deviceToken").isEmpty()) {
            u.deviceToken = r.opt("deviceToken");
        }
        if ("3".equals(u.delFlag)) {
            JSONObject info = new JSONObject(true);
            info.put("delFlag", u.delFlag);
            info.put("id", u.id);
            info.put("tokenId", u.tokenId);
            throw new Fail("请先完善回收员资料", info);
        }
        return userJson(u);
    }

    private Object autoLogin(Request r) throws Fail {
        User u = auth(r);
        if (!r.opt("userId").isEmpty() && !r.opt("userId").equals(u.id)) {
            throw new Fail("登录已失效，请重新登录");
        }
        return userJson(u);
    }

    private Object forgetPassword(Request r) throws Fail {
        String phone = r.need("phone");
        String password = r.need("password");
        User u = userByPhone(phone);
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        checkCode(phone, r.opt("validateCode", "code"));
        setPassword(u, password);
        u.tokenId = "";
        verifiedForReset.put(phone, System.currentTimeMillis());
        return "密码已重置";
    }

    /** Sets the password of a phone verified by forgetPassword a moment ago, and signs it in. */
    private Object resetPassword(Request r) throws Fail {
        String phone = r.need("phone");
        Long verifiedAt = verifiedForReset.remove(phone);
        User u = userByPhone(phone);
        if (u == null || verifiedAt == null
                || System.currentTimeMillis() - verifiedAt > content.getLongValue("codeValidMinutes") * 60000) {
            throw new Fail("请先验证手机号");
        }
        setPassword(u, r.need("password"));
        return signIn(u, r);
    }

    private Object editPassword(Request r) throws Fail {
        User u = auth(r);
        if (!r.opt("phone").isEmpty() && !r.opt("phone").equals(u.phone)) {
            throw new Fail("手机号与账号不符");
        }
        if (u.passwordHash != null && !u.passwordHash.equals(hash(u.salt, r.opt("oldPassword")))) {
            throw new Fail("原密码错误");
        }
        setPassword(u, r.need("newPassword"));
        u.tokenId = newToken();
        return rows("tokenId", u.tokenId);
    }

    /** Ends the session: by token when one is sent, else (the older app) by user id. */
    private Object logout(Request r) throws Fail {
        User u = r.token().isEmpty() ? users.get(r.opt("userId")) : byToken(r.token());
        if (u == null && r.token().isEmpty()) {
            throw new Fail("用户不存在");
        }
        if (u != null) {
            u.tokenId = "";
            u.deviceToken = "";
        }
        return "退出成功";
    }

    /** Binds a WeChat sign-in (openId) to the phone account whose password is given, and signs it in. */
    private Object bindWeixin(Request r) throws Fail {
        User u = userByPhone(r.need("phone"));
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        if (u.passwordHash == null || !u.passwordHash.equals(hash(u.salt, r.need("password")))) {
            throw new Fail("密码错误");
        }
        u.openId = r.need("openId");
        return signIn(u, r);
    }

    /** The recycler named by userId (the collection screen sends no token). */
    private User recycler(Request r) throws Fail {
        User u = r.token().isEmpty() ? users.get(r.opt("userId")) : auth(r);
        if (u == null || !"1".equals(u.userType)) {
            throw new Fail("回收员不存在");
        }
        return u;
    }

    private String recyclerType(String value) {
        for (Object o : content.getJSONArray("recyclerTypes")) {
            if (((JSONObject) o).getString("value").equals(value)) {
                return ((JSONObject) o).getString("label");
            }
        }
        return "";
    }

    private JSONObject recyclerInfo(User u) {
        JSONObject info = new JSONObject(true);
        info.put("recycleType", recyclerType(u.recycleTypeId));
        info.put("recycleTypeId", u.recycleTypeId);
        info.put("recycleArea", u.recycleArea);
        info.put("frontFile", u.frontFile);
        info.put("backFile", u.backFile);
        info.put("headerFile", u.headerFile);
        return info;
    }

    /** Keeps the recycler's type, area and photos; his registration is then complete. */
    private Object recyclerSubmit(Request r) throws Fail {
        User u = recycler(r);
        String area = r.need("recycleArea");
        String typeId = r.need("recycleTypeId");
        if (recyclerType(typeId).isEmpty()) {
            throw new Fail("回收员类型不正确");
        }
        String[] paths = new String[3];
        String[] names = {"frontFile", "backFile", "headerFile"};
        for (int i = 0; i < names.length; i++) {
            Upload image = r.files.get(names[i]);
            if (image == null || image.bytes.length == 0) {
                throw new Fail("请上传身份证正反面及本人照片");
            }
            paths[i] = "/upload/recycler/" + u.id + "_" + nextId++ + ".jpg";
            files.put(paths[i], image.bytes);
        }
        u.recycleArea = area;
        u.recycleTypeId = typeId;
        u.frontFile = paths[0];
        u.backFile = paths[1];
        u.headerFile = paths[2];
        u.delFlag = "0";
        return "资料提交成功";
    }

    // ---------------------------------------------------------------- profile

    private Object editUserInfo(Request r) throws Fail {
        User u = auth(r);
        if (r.form.containsKey("nickName")) {
            u.nickName = r.opt("nickName");
        }
        if (r.form.containsKey("sex")) {
            u.sex = r.opt("sex");
        }
        if (r.form.containsKey("address")) {
            u.address = r.opt("address");
        }
        if (r.form.containsKey("deviceToken")) {
            u.deviceToken = r.opt("deviceToken");
        }
        if (!number(r.opt("latitude")).isEmpty() && !number(r.opt("longitude")).isEmpty()) {
            u.latitude = number(r.opt("latitude"));
            u.longitude = number(r.opt("longitude"));
        }
        return Collections.singletonList(userJson(u));
    }

    private Object editImg(Request r) throws Fail {
        User u = auth(r);
        Upload image = r.files.get("imgFile");
        if (image == null || image.bytes.length == 0) {
            throw new Fail("请选择头像图片");
        }
        String name = image.fileName;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        u.imgPath = "/upload/head/" + u.id + "_" + nextId++ + ext;
        files.put(u.imgPath, image.bytes);
        return rows("imgPath", u.imgPath);
    }

    private Object updateAddress(Request r) throws Fail {
        User u = r.token().isEmpty() ? users.get(r.opt("userId")) : auth(r);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        if (number(r.opt("latitude")).isEmpty() || number(r.opt("longitude")).isEmpty()) {
            throw new Fail("位置信息不正确");
        }
        u.curLat = number(r.opt("latitude"));
        u.curLng = number(r.opt("longitude"));
        return "位置已更新";
    }

    /** Binds a points card number; one card belongs to one user. Answers the user's points. */
    private Object bindCard(Request r) throws Fail {
        User u = auth(r);
        String card = r.need("integralCard");
        for (User other : users.values()) {
            if (other != u && card.equals(other.integralCard)) {
                throw new Fail("该积分卡已被其他用户绑定");
            }
        }
        if (!u.integralCard.isEmpty() && !u.integralCard.equals(card)) {
            throw new Fail("您已绑定积分卡" + u.integralCard);
        }
        u.integralCard = card;
        return rows("number", u.integral);
    }

    /** Binds the sticker code of a home QR code to the user. */
    private Object bindSticker(Request r) throws Fail {
        User u = auth(r);
        String code = r.need("code");
        for (User other : users.values()) {
            if (other != u && code.equals(other.stickerCode)) {
                throw new Fail("该二维码已被其他用户绑定");
            }
        }
        u.stickerCode = code;
        return "绑定成功";
    }

    private Object shareInfo(Request r) throws Fail {
        User u = auth(r);
        JSONObject info = (JSONObject) content.getJSONObject("share").clone();
        info.put("url", r.base + "/mobile/toWebRegister");
        info.put("content", info.getString("content").replace("{inviteCode}", u.inviteCode));
        return info;
    }

    /** The resident a collector scanned: by sticker code, card number or id. */
    private User scanned(Request r) throws Fail {
        User collector = auth(r);
        if (!"1".equals(collector.userType)) {
            throw new Fail("只有回收员可以扫码加积分");
        }
        String code = r.opt("code"), card = r.opt("integralCard"), id = r.opt("userId");
        for (User u : users.values()) {
            boolean match = code.isEmpty() && card.isEmpty() ? u.id.equals(id)
                    : !code.isEmpty() ? code.equals(u.stickerCode) : card.equals(u.integralCard);
            if (match && "2".equals(u.userType)) {
                return u;
            }
        }
        throw new Fail("未找到该用户");
    }

    private Object pointInfo(Request r) throws Fail {
        User u = scanned(r);
        JSONObject info = new JSONObject(true);
        info.put("infoMsg", "用户：" + u.nickName + " 积分：" + u.integral
                + (u.integralCard.isEmpty() ? "" : " 积分卡：" + u.integralCard));
        return info;
    }

    /** Credits the hand-in "id:qty,..." of the types open now: integral x qty, qty capped at maxNum. */
    private Object awardRefuse(Request r) throws Fail {
        User u = scanned(r);
        String time = now("HH:mm:ss");
        int points = 0;
        for (String pair : r.need("types").split(",")) {
            String[] idQty = pair.split(":");
            JSONObject type = null;
            for (Object o : content.getJSONArray("refuseTypes")) {
                if (((JSONObject) o).getString("id").equals(idQty[0])) {
                    type = (JSONObject) o;
                }
            }
            if (type == null || idQty.length < 2 || time.compareTo(type.getString("beginTime")) < 0
                    || time.compareTo(type.getString("endTime")) > 0) {
                throw new Fail("该回收类型当前不可兑换积分");
            }
            int qty = Math.min(Math.max(0, Integer.parseInt(idQty[1])), type.getIntValue("maxNum"));
            points += Math.min(type.getIntValue("integral") * qty, type.getIntValue("maxIntegral"));
        }
        return award(u, points);
    }

    /** Credits the points to the resident and tells him in a message. */
    private String award(User u, int points) {
        u.integral += points;
        message(u, "1", "积分到账", "回收员为您增加" + points + "积分");
        return "已为用户增加" + points + "积分";
    }

    /** The older scan screen: who the card or id is, and whether points may be added today. */
    private Object findByCard(Request r) throws Fail {
        User u = scanned(r);
        boolean open = !now("yyyy-MM-dd").equals(u.lastAwardDay);
        JSONObject info = new JSONObject(true);
        info.put("integralStatus", open ? "yes" : "no");
        info.put("operateStatus", open ? "1" : "0");
        info.put("nickName", u.nickName);
        info.put("integral", String.valueOf(u.integral));
        info.put("id", u.id);
        info.put("cardCode", u.integralCard);
        return Collections.singletonList(info);
    }

    /** The older award: "<household>,<kitchen>" type codes, points per code, once a day per user. */
    private Object awardOld(Request r) throws Fail {
        User u = scanned(r);
        if (now("yyyy-MM-dd").equals(u.lastAwardDay)) {
            throw new Fail("该用户今天已加过积分");
        }
        int points = 0;
        for (String type : r.need("types").split(",")) {
            points += content.getJSONObject("scanIntegral").getIntValue(type);
        }
        u.lastAwardDay = now("yyyy-MM-dd");
        return award(u, points);
    }

    // ---------------------------------------------------------------- start path and home page

    /** The day's advert: state "0" (show) the first time a user or device asks on a day. */
    private Object popupWindow(Request r) {
        JSONObject popup = content.getJSONObject("popup");
        JSONObject info = new JSONObject(true);
        String who = r.opt("userId").isEmpty() ? r.opt("deviceToken") : r.opt("userId");
        String today = now("yyyy-MM-dd");
        boolean seen = !who.isEmpty() && today.equals(popupDay.get(who));
        if (!who.isEmpty()) {
            popupDay.put(who, today);
        }
        info.put("url", popup == null ? "" : absolute(r, popup.getString("url")));
        info.put("state", popup == null || seen ? "1" : popup.getString("state"));
        return info;
    }

    private Object appVersion(Request r) throws Fail {
        for (Object o : content.getJSONArray("appVersions")) {
            JSONObject release = (JSONObject) o;
            if (release.getString("type").equals(r.opt("type")) && release.getString("userType").equals(r.opt("userType"))) {
                String version = r.opt("version");
                JSONObject info = new JSONObject(true);
                for (String key : Arrays.asList("version", "remarks", "title", "cancel", "commit", "isEvaluate")) {
                    info.put(key, release.getString(key));
                }
                info.put("downloadHref", absolute(r, release.getString("downloadHref")));
                info.put("size", release.getLongValue("size"));
                info.put("needUpdate", !version.isEmpty() && compareVersions(version, release.getString("version")) < 0 ? 1 : 0);
                info.put("forceUpdate", !version.isEmpty() && compareVersions(version, release.getString("minVersion")) < 0 ? 1 : 0);
                return info;
            }
        }
        throw new Fail("暂无版本信息");
    }

    private Object activities(Request r) {
        String type = r.opt("type").equals("0") ? "" : r.opt("type");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : items("hotActivities", r, "status", r.opt("status"))) {
            if (type.isEmpty() || type.equals(row.getString("type"))) {
                rows.add(row);
            }
        }
        return new Page(rows, r, 10);
    }

    /** The price table as HTML, with the recycling service nearest to the caller's position. */
    private Object priceTable(Request r) throws Fail {
        auth(r);
        StringBuilder html = new StringBuilder(priceTable());
        List<JSONObject> nearest = nearestFirst(items("peripheralServices", r, null, ""), r);
        if (!nearest.isEmpty() && !nearest.get(0).getString("distance").isEmpty()) {
            JSONObject service = nearest.get(0);
            html.append("<p>离您最近：").append(escape(service.getString("title"))).append("（")
                    .append(service.getString("distance")).append("）</p>");
        }
        return html.toString();
    }

    /** Copies of a content list, filtered on one key when a value is given, with absolute URLs. */
    private List<JSONObject> items(String list, Request r, String key, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : content.getJSONArray(list)) {
            JSONObject row = (JSONObject) JSON.parse(JSON.toJSONString(o));
            if (key != null && !value.isEmpty() && !value.equals(row.getString(key))) {
                continue;
            }
            for (String k : Arrays.asList("url", "articleImgPath", "imgPath", "thumbnail", "iocPath")) {
                if (row.get(k) instanceof String) {
                    row.put(k, absolute(r, row.getString(k)));
                }
            }
            JSONObject param = row.getJSONObject("paramObj");
            if (param != null) {
                if (param.get("url") instanceof String) {
                    param.put("url", absolute(r, param.getString("url")));
                }
                row.put("paramObj", param.toJSONString());
            }
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- web pages

    /** A page of content.json by name; "price" is the price table. */
    private byte[] contentPage(Request r) throws Fail {
        String name = r.path.substring("/mobile/v2/page/".length());
        String html = name.equals("price") ? priceTable() : content.getJSONObject("pages").getString(name);
        if (html == null) {
            throw new Fail("页面不存在");
        }
        return html(html);
    }

    /** The page a recycler's QR code names: who he is, if the code's token is still his. */
    private byte[] recyclerPage(Request r) {
        User u = users.get(r.opt("userId"));
        if (u == null || u.tokenId.isEmpty() || !u.tokenId.equals(r.token())) {
            return html("<p>二维码已失效</p>");
        }
        return html("<h3>" + escape(u.nickName) + "</h3><p>电话：" + escape(u.phone) + "</p><p>已完成订单："
                + count(u, "4") + "</p>");
    }

    /** The invite page: get a code, then register with the inviter from the QR code. */
    private byte[] registerPage(Request r) {
        String hidden = "<input type=\"hidden\" name=\"tUserId\" value=\"" + escape(r.opt("tUserId")) + "\">"
                + "<input type=\"hidden\" name=\"userType\" value=\"" + escape(r.opt("userType")) + "\">";
        return html("<h3>注册92回收</h3>"
                + "<form method=\"post\" action=\"/mobile/getVialidateCode\"><input name=\"phone\" placeholder=\"手机号\">"
                + "<button>获取验证码</button></form>"
                + "<form method=\"post\" action=\"/mobile/register\">" + hidden
                + "<input name=\"phone\" placeholder=\"手机号\"><input name=\"validateCode\" placeholder=\"验证码\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"密码\"><button>注册</button></form>");
    }

    // ---------------------------------------------------------------- orders

    /** A new order of the token's owner; userId, when given, is the recycler it is meant for. */
    private Object submitOrder(Request r) throws Fail {
        User u = auth(r);
        Order o = new Order();
        o.orderType = r.opt("re_type").equals("1") ? "1" : "2";
        o.matTypeId = r.opt("mat_type");
        if (o.matTypeId.isEmpty()) {
            throw new Fail("请选择回收类别");
        }
        o.address = r.opt("address");
        if (o.address.isEmpty()) {
            throw new Fail("请填写上门地址");
        }
        User target = users.get(r.opt("userId"));
        if (!r.opt("userId").isEmpty() && (target == null || !target.userType.equals("1"))) {
            throw new Fail("回收员不存在");
        }
        boolean clothes = r.opt("oldClothes").equals("1");
        o.id = String.valueOf(nextId++);
        o.userId = u.id;
        o.targetUserId = target == null ? "" : target.id;
        o.orderNumber = now("yyyyMMddHHmmss") + o.id;
        o.createTime = now("yyyy-MM-dd HH:mm:ss");
        o.matTypeName = matTypeNames(o.matTypeId);
        o.latitude = number(r.opt("latitude"));
        o.longitude = number(r.opt("longitude"));
        o.apmTime = r.opt("apm_time", "serverTime");
        o.businessTime = o.apmTime.isEmpty() ? now("yyyy-MM-dd HH:mm") : o.apmTime;
        o.content = r.opt("content");
        o.userName = clothes ? r.opt("userName") : u.nickName;
        o.phone = clothes ? r.opt("phone") : u.phone;
        o.weight = r.opt("weight");
        Upload record = r.files.get("record");
        if (record != null && record.bytes.length > 0) {
            o.recordingPath = "/upload/record/" + o.id + ".amr";
            files.put(o.recordingPath, record.bytes);
        }
        orders.add(o);
        if (target != null) {
            message(target, "3", "新订单", u.nickName + "向您预约了上门回收：" + o.matTypeName);
        }
        if (clothes) {
            JSONObject info = new JSONObject(true);
            info.put("msg", "预约成功");
            info.put("url", r.base + "/mobile/orderForm/page/" + o.id);
            return Collections.singletonList(info);
        }
        return "预约成功，请等待回收员上门";
    }

    /** The names of the comma-separated material type ids. */
    private String matTypeNames(String ids) {
        StringBuilder names = new StringBuilder();
        for (String id : ids.split(",")) {
            for (String list : Arrays.asList("matTypes", "clothesTypes")) {
                for (Object o : content.getJSONArray(list)) {
                    if (((JSONObject) o).getString("id").equals(id.trim())) {
                        names.append(names.length() == 0 ? "" : ",").append(((JSONObject) o).getString("typeName"));
                    }
                }
            }
        }
        return names.toString();
    }

    /** The caller's own orders, newest first. */
    private Object sellRecordList(Request r) throws Fail {
        User u = auth(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Order o : orders) {
            if (o.userId.equals(u.id)) {
                rows.add(0, orderJson(o));
            }
        }
        return new Page(rows, r, 7);
    }

    /** The order named by orderId, if the caller owns it, took it, or is a recycler and it is still open. */
    private Order visibleOrder(User u, Request r) throws Fail {
        Order o = order(r.need("orderId"));
        boolean open = o.state.equals("1") && u.userType.equals("1")
                && (o.targetUserId.isEmpty() || o.targetUserId.equals(u.id));
        if (!o.userId.equals(u.id) && !o.grabUserId.equals(u.id) && !open) {
            throw new Fail("无权查看该订单");
        }
        return o;
    }

    private Order order(String id) throws Fail {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    /** An order as the list and detail screens of both generations read it (shape O). */
    private JSONObject orderJson(Order o) {
        User grab = users.get(o.grabUserId);
        JSONObject j = new JSONObject(true);
        j.put("id", o.id);
        j.put("orderId", o.id);
        j.put("orderNumber", o.orderNumber);
        j.put("state", o.state);
        j.put("orderType", o.orderType);
        j.put("matTypeId", o.matTypeId);
        j.put("matTypeName", o.matTypeName);
        j.put("address", o.address);
        j.put("latitude", o.latitude);
        j.put("longitude", o.longitude);
        j.put("businessTime", o.businessTime);
        j.put("createTime", o.createTime);
        j.put("content", o.content);
        j.put("recordingPath", o.recordingPath);
        j.put("userId", o.userId);
        j.put("userName", o.userName);
        j.put("phone", o.phone);
        j.put("weight", o.weight);
        j.put("grabUserId", o.grabUserId);
        j.put("grabUserName", grab == null ? "" : grab.nickName);
        j.put("grabUserPhone", grab == null ? "" : grab.phone);
        j.put("serverName", grab == null ? "" : grab.nickName);
        j.put("conpleteTime", o.conpleteTime);
        j.put("cancelReason", o.cancelReason);
        j.put("cancelExplain", o.cancelExplain);
        j.put("appraiseState", o.appraiseState);
        j.put("appraisalTime", o.appraisalTime);
        j.put("appraisalContent", o.appraisalContent);
        j.put("value", o.value);
        return j;
    }

    /** The owner cancels an order not yet received: state 1 or 2 → 6. */
    private Object cancelOrder(Request r) throws Fail {
        User u = auth(r);
        Order o = order(r.need("orderId"));
        if (!o.userId.equals(u.id)) {
            throw new Fail("无权操作该订单");
        }
        if (!o.state.equals("1") && !o.state.equals("2")) {
            throw new Fail("该订单不能取消");
        }
        o.cancelReason = r.opt("cancelReason");
        o.cancelExplain = r.opt("cancelExplain");
        o.state = "6";
        User grab = users.get(o.grabUserId);
        if (grab != null) {
            message(grab, "3", "订单已取消", "订单" + o.orderNumber + "已被用户取消");
        }
        return "订单已取消";
    }

    /** An on-duty recycler takes an open order: state 1 → 2. */
    private Object grabOrder(Request r) throws Fail {
        User u = auth(r);
        Order o = order(r.need("orderId"));
        take(u, o);
        return "抢单成功";
    }

    private void take(User u, Order o) throws Fail {
        if (!u.userType.equals("1")) {
            throw new Fail("只有回收员可以接单");
        }
        if (!u.workStatus.equals("1")) {
            throw new Fail("请先切换到上班状态");
        }
        if (!o.state.equals("1") || (!o.targetUserId.isEmpty() && !o.targetUserId.equals(u.id))) {
            throw new Fail(o.state.equals("6") ? "该订单已取消" : "该订单已被其他回收员接单");
        }
        o.state = "2";
        o.grabUserId = u.id;
        message(users.get(o.userId), "3", "回收员已接单", u.nickName + "（" + u.phone + "）已接单，将按时上门回收");
    }

    /** The recycler no longer sees the order; one meant for him goes to everyone. */
    private Object ignoreOrder(Request r) throws Fail {
        User u = auth(r);
        Order o = order(r.need("orderId"));
        if (!o.ignoredBy.contains(u.id)) {
            o.ignoredBy.add(u.id);
        }
        if (o.targetUserId.equals(u.id)) {
            o.targetUserId = "";
        }
        return "已忽略该订单";
    }

    /** A taken order is received (by its recycler or its owner): state 2 → 3; an open one is taken by a recycler. */
    private Object confirmReceipt(Request r) throws Fail {
        User u = auth(r);
        Order o = order(r.need("orderId"));
        if (o.state.equals("1") && u.userType.equals("1")) {
            take(u, o);
            return "抢单成功";
        }
        if (!o.userId.equals(u.id) && !o.grabUserId.equals(u.id)) {
            throw new Fail("无权操作该订单");
        }
        if (!o.state.equals("2")) {
            throw new Fail(o.state.equals("1") ? "该订单还未被接单" : "该订单不能确认收货");
        }
        o.state = "3";
        o.conpleteTime = now("yyyy-MM-dd HH:mm:ss");
        return "确认收货成功";
    }

    /** The owner appraises a received order: appraiseState 2, state 4. */
    private Object appraise(Request r) throws Fail {
        User u = auth(r);
        Order o = order(r.need("orderId"));
        if (!o.userId.equals(u.id)) {
            throw new Fail("无权操作该订单");
        }
        if (!o.state.equals("3") && !o.state.equals("4") || o.appraiseState.equals("2")) {
            throw new Fail(o.appraiseState.equals("2") ? "该订单已评价" : "订单完成后才能评价");
        }
        int value = r.intOf("value", 5);
        o.value = String.valueOf(Math.max(0, Math.min(5, value)));
        o.appraisalContent = r.opt("content");
        o.appraisalTime = now("yyyy-MM-dd HH:mm:ss");
        o.appraiseState = "2";
        o.state = "4";
        return "评价成功";
    }

    /** The appraisals a recycler (userId) received, newest first. */
    private Object appraisals(Request r) throws Fail {
        String recycler = r.need("userId");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Order o : orders) {
            if (o.grabUserId.equals(recycler) && o.appraiseState.equals("2")) {
                JSONObject row = new JSONObject(true);
                row.put("id", o.id);
                row.put("appraisalTime", o.appraisalTime);
                row.put("content", o.appraisalContent);
                row.put("value", o.value);
                rows.add(0, row);
            }
        }
        return new Page(rows, r, 3);
    }

    /** The orders the caller (a recycler) has received, newest first. */
    private Object recoveryHistory(Request r) throws Fail {
        User u = auth(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Order o : orders) {
            if (o.grabUserId.equals(u.id) && (o.state.equals("3") || o.state.equals("4"))) {
                rows.add(0, orderJson(o));
            }
        }
        return new Page(rows, r, 7);
    }

    /** The regions under pid (provinces under "0"), in their order. */
    private Object zones(Request r) {
        String pid = r.opt("pid").isEmpty() || r.opt("pid").equals("null") ? "0" : r.opt("pid");
        List<Object> rows = new ArrayList<Object>();
        for (Object zone : content.getJSONArray("zones")) {
            if (((JSONObject) zone).getString("parentid").equals(pid)) {
                rows.add(zone);
            }
        }
        return rows;
    }

    /** The page a booked old-clothes order opens: what was booked and where it stands. */
    private byte[] orderPage(Request r) throws Fail {
        Order o = order(r.path.substring("/mobile/orderForm/page/".length()));
        String[] states = {"", "待接单", "回收员已接单", "已收货", "已完成", "", "已取消"};
        return html("<h3>预约成功</h3><p>订单号：" + o.orderNumber + "</p><p>回收物品：" + escape(o.matTypeName)
                + "</p><p>重量：" + escape(o.weight) + "</p><p>上门时间：" + escape(o.apmTime) + "</p><p>地址："
                + escape(o.address) + "</p><p>状态：" + states[Integer.parseInt(o.state)] + "</p>");
    }

    // ---------------------------------------------------------------- recyclers and map

    /** On-duty recyclers whose position is within the radius (km, default 3) of the caller's. */
    private Object recyclersNearBy(Request r) {
        double radius;
        try {
            radius = Double.parseDouble(r.opt("radius")) * 1000;
        } catch (NumberFormatException e) {
            radius = 3000;
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (User u : users.values()) {
            double d = distance(r.opt("latitude"), r.opt("longitude"), u.curLat, u.curLng);
            if ("1".equals(u.userType) && "1".equals(u.workStatus) && d >= 0 && d <= radius) {
                JSONObject row = new JSONObject(true);
                row.put("id", u.id);
                row.put("nickName", u.nickName);
                row.put("phone", u.phone);
                row.put("imgPath", u.imgPath);
                row.put("latitude", u.curLat);
                row.put("longitude", u.curLng);
                row.put("evaluate", String.valueOf(evaluate(u)));
                rows.add(row);
            }
        }
        return nearestFirst(rows, r);
    }

    /** The rows (each with latitude/longitude) nearest first, with the distance text from the caller. */
    private List<JSONObject> nearestFirst(List<JSONObject> rows, Request r) {
        final Map<JSONObject, Double> metres = new IdentityHashMap<JSONObject, Double>();
        for (JSONObject row : rows) {
            double d = distance(r.opt("latitude"), r.opt("longitude"), row.getString("latitude"), row.getString("longitude"));
            metres.put(row, d);
            row.put("distance", d < 0 ? "" : d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000));
        }
        Collections.sort(rows, (a, b) -> Double.compare(metres.get(a), metres.get(b)));
        return rows;
    }

    /** The recycler's average rating (0-5) over his appraised orders. */
    private int evaluate(User u) {
        int sum = 0, n = 0;
        for (Order o : orders) {
            if (o.grabUserId.equals(u.id) && o.appraiseState.equals("2")) {
                sum += Integer.parseInt(o.value);
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    private Object changeWorkStatus(Request r) throws Fail {
        User u = auth(r);
        String status = r.need("workStatus");
        if (!"1".equals(u.userType)) {
            throw new Fail("只有回收员可以上下班");
        }
        if (!status.equals("1") && !status.equals("2")) {
            throw new Fail("工作状态不正确");
        }
        u.workStatus = status;
        return status.equals("1") ? "已上班" : "已下班";
    }

    // ---------------------------------------------------------------- points, QR codes, gifts, ranking

    /** A gift of content.json handed to the user it names by phone; the newest is listed first. */
    private void giveGift(JSONObject seed) {
        JSONObject gift = new JSONObject(true);
        for (String key : new String[] {"giftCode", "createTime", "validTime", "description", "state"}) {
            gift.put(key, seed.getString(key));
        }
        userByPhone(seed.getString("phone")).gifts.add(0, gift);
    }

    /** Recyclers by orders done (received or finished), then by orders taken. */
    private Object ranking(Request r) throws Fail {
        auth(r);
        final Map<User, int[]> sums = new IdentityHashMap<User, int[]>();
        List<User> recyclers = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.userType.equals("1")) {
                int[] sum = new int[2];
                for (Order o : orders) {
                    if (u.id.equals(o.grabUserId)) {
                        sum[1]++;
                        sum[0] += o.state.equals("3") || o.state.equals("4") ? 1 : 0;
                    }
                }
                sums.put(u, sum);
                recyclers.add(u);
            }
        }
        Collections.sort(recyclers, (a, b) -> sums.get(a)[0] != sums.get(b)[0] ? sums.get(b)[0] - sums.get(a)[0]
                : sums.get(b)[1] - sums.get(a)[1]);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (User u : recyclers) {
            JSONObject row = new JSONObject(true);
            row.put("userId", u.id);
            row.put("nickName", u.nickName);
            row.put("sumDone", String.valueOf(sums.get(u)[0]));
            row.put("sumGrab", String.valueOf(sums.get(u)[1]));
            rows.add(row);
        }
        return new Page(rows, r, Math.max(1, rows.size()));
    }

    /** The price table page made from the prices of content.json. */
    private String priceTable() {
        StringBuilder html = new StringBuilder("<h3>回收价格表</h3><table border=\"1\"><tr><th>品类</th><th>价格</th></tr>");
        for (Object item : content.getJSONArray("prices")) {
            JSONObject price = (JSONObject) item;
            html.append("<tr><td>").append(escape(price.getString("name"))).append("</td><td>")
                    .append(escape(price.getString("price"))).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    /** The profile of the user named by userId, for a caller with a valid token. */
    private Object userDetail(Request r) throws Fail {
        auth(r);
        User u = users.get(r.need("userId"));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return Collections.singletonList(userJson(u).fluentRemove("tokenId").fluentRemove("deviceToken"));
    }

    // ---------------------------------------------------------------- settings, messages, push and SDK

    private List<Message> messagesOf(User u) {
        List<Message> mine = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.userId.equals(u.id)) {
                mine.add(m);
            }
        }
        return mine;
    }

    private Object deleteMessage(Request r) throws Fail {
        User u = auth(r);
        for (Message m : messagesOf(u)) {
            if (m.id.equals(r.need("newsId"))) {
                messages.remove(m);
                return "删除成功";
            }
        }
        throw new Fail("消息不存在");
    }

    private Object saveFeedback(Request r) throws Fail {
        User u = auth(r);
        JSONObject row = new JSONObject(true);
        row.put("userId", u.id);
        row.put("title", r.need("title"));
        row.put("content", r.need("content"));
        feedback.add(row);
        return "提交成功";
    }

    /** The SDK's answer: {"status":"true"|"false","message":...,"result":...}. */
    private static byte[] sdkAnswer(boolean ok, String message, Object result) {
        JSONObject body = new JSONObject(true);
        body.put("status", String.valueOf(ok));
        body.put("message", message);
        if (result != null) {
            body.put("result", result);
        }
        System.out.println("[backend] SDK -> " + body.toJSONString());
        return body.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /** The app id after the prefix, if it is the one content.json names and the token is signed. */
    private String sdkApp(Request r, String prefix) {
        String appId = r.path.substring(prefix.length()).split("/")[0];
        boolean signed = r.opt("token").matches("[0-9a-f]{32}[0-9]{13}");
        return signed && appId.equals(content.getJSONObject("sdkApp").getString("appId")) ? appId : null;
    }

    private byte[] sdkLogin(Request r) {
        if (sdkApp(r, "/service/auth/login/1.1/") == null) {
            return sdkAnswer(false, "token校验失败", null);
        }
        String id = String.valueOf(nextId++);
        sdkSessions.put(id, r.opt("appUid"));
        JSONObject result = new JSONObject(true);
        result.put("id", id);
        result.put("token", newToken());
        result.put("url", r.base + "/sdk/service/channel/allToappidV2/" + id + "/" + r.opt("appId"));
        result.put("pushUrl", r.base);
        return sdkAnswer(true, "初始化成功", result);
    }

    private byte[] sdkUserUpdate(Request r) {
        if (sdkApp(r, "/service/user/update/1.1/") == null || r.opt("uid").isEmpty() || r.opt("userInfo").isEmpty()) {
            return sdkAnswer(false, "参数不完整", null);
        }
        sdkUserInfo.put(r.opt("uid"), r.opt("userInfo"));
        return sdkAnswer(true, "更新成功", null);
    }

    /** Push registration: the host and port of the push connection for a signed-in SDK session. */
    private byte[] pushLogin(Request r) throws Fail {
        JSONObject body = new JSONObject(true);
        String uid = r.opt("SUid");
        if (!r.opt("Key").equals(content.getJSONObject("sdkApp").getString("pushKey")) || !sdkSessions.containsKey(uid)) {
            body.put("status", 0);
        } else {
            body.put("status", 1);
            body.put("IP", "127.0.0.1");
            body.put("Port", String.valueOf(openPushSocket()));
            body.put("Uid", uid);
        }
        System.out.println("[backend] " + r.path + " -> " + body.toJSONString());
        return body.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /** The push connection: each client sends its uid as one line and stays connected; nothing is pushed. */
    private int openPushSocket() throws Fail {
        try {
            if (pushSocket == null) {
                pushSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                Thread accept = new Thread(() -> {
                    while (!pushSocket.isClosed()) {
                        try (Socket client = pushSocket.accept()) {
                            String uid = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                            pushOnline.add(uid);
                            while (client.getInputStream().read() >= 0) {
                                continue;
                            }
                            pushOnline.remove(uid);
                        } catch (IOException e) {
                            return;
                        }
                    }
                });
                accept.setDaemon(true);
                accept.start();
            }
            return pushSocket.getLocalPort();
        } catch (IOException e) {
            throw new Fail("推送服务不可用");
        }
    }

    // ---------------------------------------------------------------- users

    private void seedUser(JSONObject seed) {
        User u = newUser(seed.getString("phone"), seed.getString("userType"));
        setPassword(u, seed.getString("password"));
        u.nickName = seed.getString("nickName");
        u.sex = seed.getString("sex");
        u.latitude = u.curLat = seed.getString("latitude");
        u.longitude = u.curLng = seed.getString("longitude");
        u.address = seed.getString("address");
        u.workStatus = seed.containsKey("workStatus") ? seed.getString("workStatus") : u.workStatus;
        u.integral = seed.getIntValue("integral");
        u.idCard = seed.containsKey("idCard") ? seed.getString("idCard") : u.idCard;
    }

    private User newUser(String phone, String userType) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.phone = phone;
        u.userType = userType;
        u.nickName = mask(phone);
        u.inviteCode = "92" + (100000 + Integer.parseInt(u.id) * 7919 % 900000);
        users.put(u.id, u);
        message(u, "1", "欢迎", content.getString("welcomeMessage"));
        return u;
    }

    private void setPassword(User u, String password) {
        u.salt = newToken().substring(0, 8);
        u.passwordHash = hash(u.salt, password);
        u.regType = "1";
    }

    private User byToken(String token) {
        for (User u : users.values()) {
            if (!token.isEmpty() && token.equals(u.tokenId)) {
                return u;
            }
        }
        return null;
    }

    private User auth(Request r) throws Fail {
        User u = byToken(r.token());
        if (u == null) {
            throw new Fail("登录已失效，请重新登录");
        }
        return u;
    }

    /** The login JSON (shape U): every value a string, counters from the user's orders. */
    private JSONObject userJson(User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("tokenId", u.tokenId);
        o.put("phone", u.phone);
        o.put("nickName", u.nickName);
        o.put("realName", u.realName);
        o.put("idCard", u.idCard);
        o.put("address", u.address);
        o.put("sex", u.sex);
        o.put("imgPath", u.imgPath);
        o.put("latitude", u.latitude);
        o.put("longitude", u.longitude);
        o.put("lat", u.latitude);
        o.put("lng", u.longitude);
        o.put("userType", u.userType);
        o.put("integral", String.valueOf(u.integral));
        o.put("integralCard", u.integralCard);
        o.put("workStatus", u.workStatus);
        o.put("cancelList", content.getJSONArray("cancelList"));
        o.put("undoneOrderNum", String.valueOf(count(u, "1") + count(u, "2")));
        o.put("notEvaluateNum", String.valueOf(count(u, "3")));
        o.put("successOrderNum", String.valueOf(count(u, "4")));
        o.put("deviceToken", u.deviceToken);
        o.put("inviteCode", u.inviteCode);
        o.put("origin", u.origin);
        o.put("regType", u.regType);
        return o;
    }

    private int count(User u, String state) {
        int n = 0;
        for (Order order : orders) {
            boolean mine = u.id.equals(order.userId) || u.id.equals(order.grabUserId);
            if (mine && order.state.equals(state) && !(state.equals("3") && order.appraiseState.equals("2"))) {
                n++;
            }
        }
        return n;
    }

    private void message(User u, String type, String title, String text) {
        Message m = new Message();
        m.id = String.valueOf(nextId++);
        m.userId = u.id;
        m.type = type;
        m.title = title;
        m.content = text;
        m.createTime = now("yyyy-MM-dd HH:mm:ss");
        messages.add(0, m);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = parse(exchange);
            Api api = apis.get(r.path);
            if (api != null) {
                reply(exchange, 200, "application/json;charset=UTF-8", envelope(api, r));
                return;
            }
            for (Map.Entry<String, WebPage> page : pages.entrySet()) {
                if (r.path.startsWith(page.getKey())) {
                    reply(exchange, 200, "text/html;charset=UTF-8", page.getValue().render(r));
                    return;
                }
            }
            byte[] file = files.get(r.path);
            if (file != null) {
                reply(exchange, 200, r.path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
                return;
            }
            reply(exchange, 404, "text/plain;charset=UTF-8", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            reply(exchange, 404, "text/plain;charset=UTF-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] envelope(Api api, Request r) {
        JSONObject body = new JSONObject(true);
        try {
            Object info = api.answer(r);
            body.put("common_return", 1);
            if (info instanceof Page) {
                Page page = (Page) info;
                body.put("return_info", page.rows);
                body.put("pageNo", page.pageNo);
                body.put("countNo", page.countNo);
            } else {
                body.put("return_info", info);
            }
        } catch (Fail f) {
            body.put("common_return", f.getMessage());
            if (f.info != null) {
                body.put("return_info", f.info);
            }
        }
        System.out.println("[backend] " + r.path + " -> " + body.toJSONString());
        return body.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
        parseForm(exchange.getRequestURI().getRawQuery(), r.form);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> form) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Fields and files of a multipart/form-data body (as loopj's SimpleMultipartEntity writes it). */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        // loopj counts two bytes less per file than it writes, so the closing boundary may come cut short
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.contains("--" + boundary + "--") && text.lastIndexOf("\r\n--") > 0) {
            text = text.substring(0, text.lastIndexOf("\r\n--")) + "\r\n--" + boundary + "--\r\n";
            body = text.getBytes(StandardCharsets.ISO_8859_1);
        }
        byte[] separator = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, separator, 0);
        while (at >= 0) {
            int start = at + separator.length + 2;
            int next = indexOf(body, separator, start);
            int split = indexOf(body, headerEnd, start);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2));
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), new Upload(file.group(1), value));
                } else {
                    r.form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> rows(String key, Object value) {
        JSONObject row = new JSONObject(true);
        row.put(key, String.valueOf(value));
        return Collections.singletonList(row);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String absolute(Request r, String path) {
        return path != null && path.startsWith("/") ? r.base + path : path;
    }

    private static byte[] html(String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>92回收</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String mask(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The text if it is a usable coordinate, else "" (the app sends "", "null" or 0.0 before a fix). */
    private static String number(String s) {
        try {
            return Double.parseDouble(s) == 0 ? "" : s;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** Metres between two points, or -1 when one is unknown. */
    private static double distance(String lat1, String lng1, String lat2, String lng2) {
        if (number(lat1).isEmpty() || number(lng1).isEmpty() || number(lat2).isEmpty() || number(lng2).isEmpty()) {
            return -1;
        }
        double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
        double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
        double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = part(x, i) - part(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

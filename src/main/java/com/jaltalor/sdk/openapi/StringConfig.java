/*
 * Holds the SDK's request constants and builds signed request URLs. Each URL builder reads the app
 * id and secret from manifest metadata, plus the package name and Utils.getSign(context), and puts
 * the request values into a map. getSign joins the secret, package name, signature, the map's
 * values in ascending key order and a millisecond timestamp. It takes the MD5 hex digest of that
 * UTF-8 string through toMD5 and encrypt, then appends the timestamp so the server can recompute
 * it. The result goes into a ?token= query parameter after the path segments.
 */
package com.jaltalor.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.jaltalor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class StringConfig {
    /**  sdk 默认版本为1.1 **/
    public static final String VERSION = "1.1";

    /**
     * These key names are shared with JaltalorApi.getSdkInitParams; renaming one changes both the
     * request and the signature input.
     */
    public static final String APPTYPE = "1";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_APPUID = "appUid";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_APPTYPE = "appType";
    public static final String PARAM_MODEL = "pmodel";
    public static final String PARAM_APPID = "appId";
    public static final String PARAM_LOCATION = "location";
    /** sdk 初始化接口   **/
    public static String SDK_INIT_URL = "https://user.sdkservice.example/service/auth/login/1.1/";
    /** 频道列表地址   **/
    public static String CHANNEL_LIST_BASE_URL = "https://content.sdkservice.example/sdk/service/channel/allToappidV2/";
    /** 新闻列表地址   **/
    public static String NEWS_LIST_BASE_URL = "https://content.sdkservice.example/sdk/service/news/channelNews/";

    /**
     * 更新用户信息地址
     */
    public static String UPLOAD_USERINFO_BASE_URL = "https://user.sdkservice.example/service/user/update/";
    /** 推送服务默认地址   **/
    public static String PUSH_URL = "https://203.0.113.13:8092";

    /**
     * MD5摘要
     **/
    public static String crypt(byte[] source) {
        // Hex-encodes the MD5 digest with two lower-case characters per byte; a byte below 0x10
        // gets a leading "0", e.g. 0x0a gives "0a" rather than "a". If MD5 is not available the
        // result is "".
        StringBuffer buf = new StringBuffer();
        String alg = "MD5";
        try {
            MessageDigest md5 = MessageDigest.getInstance(alg);
            md5.update(source);
            byte[] target = md5.digest();
            for (int i = 0; i < target.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255 first; without it every
                // negative byte would pass the test and take the padded branch.
                if ((target[i] & 0xFF) < 0x10)
                    buf.append("0" + Integer.toHexString(target[i] & 0xFF));
                else
                    buf.append(Integer.toHexString(target[i] & 0xFF));
            }
        } catch (NoSuchAlgorithmException e) {

        }
        return buf.toString();
    }


    /**
     * Returns null if MD5 is not available; synchronized only serializes callers, since each call
     * gets its own MessageDigest.
     */
    private static synchronized String encrypt(byte[] text) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(text);
            StringBuilder stringBuilder = new StringBuilder();
            byte[] bytes = digest.digest();
            for (int i = 0; i < bytes.length; i++) {
                // OR'ing in 0xFFFFFF00 always yields eight hex digits, so substring(6) keeps the
                // last two: byte 0x0a gives "ffffff0a", which becomes "0a", the same output as
                // crypt.
                String str = Integer.toHexString(bytes[i] & 0xFF | 0xFFFFFF00).substring(6);
                stringBuilder.append(str);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only uid and appId are signed, the same two values placed in the path.
     */
    public static String getChannelListUrl(Context context, String appUid) {
        String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");
        String appSecret = Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET");
        String packageName = context.getPackageName();
        String sign = Utils.getSign(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", appUid);
        params.put("appId", appId);
        String token = getSign(appSecret, packageName, sign, params);
        return CHANNEL_LIST_BASE_URL + appUid + "/" + appId + "?token=" + token;
    }

    /**
     * Signs the whole init map from JaltalorApi, device fields included, but only appId goes into
     * the URL; the parameters themselves are sent separately by RequestManager.
     */
    public static String getInitUrl(Map<String, String> params, Context context, String appId) {
        String appSecret = Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET");
        String packageName = context.getPackageName();
        String sign = Utils.getSign(context);
        return SDK_INIT_URL + appId + "?token=" + getSign(appSecret, packageName, sign, params);
    }

    public static String getNewsListUrl(Context context, String appUid, String startTime, String refType, String channelId) {
        String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");
        String appSecret = Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET");
        String packageName = context.getPackageName();
        String sign = Utils.getSign(context);

        // All six signed values also appear as path segments: version, appId, uid, channel, start
        // time, then op.
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", StringConfig.VERSION);
        params.put("uid", appUid);
        params.put("channel", channelId);
        params.put("appId", appId);
        params.put("t", startTime);
        params.put("op", refType);

        String token = getSign(appSecret, packageName, sign, params);

        StringBuilder buf = new StringBuilder();
        buf.append(NEWS_LIST_BASE_URL);
        buf.append(StringConfig.VERSION);
        buf.append("/");
        buf.append(appId);
        buf.append("/");
        buf.append(appUid);
        buf.append("/");
        buf.append(channelId);
        buf.append("/");
        // An empty startTime is written as 0 in the path, while the signed map keeps the value as
        // it was passed in.
        if (TextUtils.isEmpty(startTime)) {
            buf.append(0);
        } else {
            buf.append(startTime);
        }
        buf.append("/");
        buf.append(refType);
        buf.append("?token=");
        buf.append(token);
        return buf.toString();
    }

    /** 获取MD5加密字符串 **/
    private static String getSign(String appSecret, String packageName, String sign, Map<String, String> requestParams) {
        // The same millisecond string is hashed and appended in clear, so the token is 32 hex
        // characters followed by the timestamp digits, for example 13 of them.
        String timestamp = System.currentTimeMillis() + "";
        String token = appSecret + packageName + sign + mapToString(requestParams) + timestamp;
        String encrypt = toMD5(token);
        return encrypt.toLowerCase() + timestamp;
    }

    /**
     * 处理更新用户信息地址
     */
    public static String getUploadUserInfoUrl(Map<String, String> requestSdkInitParams, Context context, String appUid, String appId) {
        // Gives .../update/1.1/<appId>/<appUid>?token=<token>&rfrom=app once the token and the
        // suffix are added below.
        String url = UPLOAD_USERINFO_BASE_URL;
        url += StringConfig.VERSION + "/";
        url += appId + "/";
        url += appUid + "?token=";

        String appSecret = Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET");
        String packageName = context.getPackageName();
        String sign = Utils.getSign(context);
        // 自定义用户，标记来自app端
        requestSdkInitParams.put("rfrom", "app");
        url += getSign(appSecret, packageName, sign, requestSdkInitParams);
        url += "&rfrom=app";
        return url;
    }

    /** Map转字符串 **/
    private static String mapToString(Map<String, String> paramMap) {
        //将paramMap中的内容转存入一个TreeMap中以进行自然排序
        Map<String, String> paramTree = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String arg0, String arg1) {
                return compareKeys(arg0, arg1);
            }

            public int compareKeys(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        // The TreeMap orders keys with String.compareTo, so upper case sorts before lower case.
        // Only the values are joined, with no separator: {uid: "u1", appId: "a9"} sorts as appId
        // then uid and gives "a9u1".
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            paramTree.put(entry.getKey(), entry.getValue());
        }
        String tmp = "";
        Iterator<Map.Entry<String, String>> iterator = paramTree.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            tmp += entry.getValue();
        }
        return tmp;
    }

    /** md5 字符串 **/
    private static String toMD5(String str) {
        // Gives "" for null input or when UTF-8 encoding fails; otherwise it gives encrypt's hex
        // digest.
        String MD5 = "";
        if (null != str) {
            try {
                byte[] buffer = str.getBytes("UTF-8");
                MD5 = encrypt(buffer);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return MD5;
    }

}

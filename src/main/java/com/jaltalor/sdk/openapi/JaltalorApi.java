/*
 * Entry point of the SDK. init checks the caller's config and reads the app id from the
 * application's manifest metadata. It then builds the device and user parameters, has StringConfig
 * make a signed URL from them, and passes both to RequestManager, which reports back through the
 * listener in the config. uploadUserInfo follows the same read, build, sign and send order for a
 * user profile string. The two URL getters only return signed channel and news list addresses for
 * the caller to fetch; every method is static, keeps no state and rereads the metadata on each
 * call.
 */
package com.jaltalor.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.net.RequestManager;
import com.jaltalor.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public class JaltalorApi {
    private JaltalorApi() {}

    public static final String TAG = "JaltalorApi";

    /**
     * 初始化giiso sdk
     **/
    public static void init(Context context, JaltalorServiceConfig config) {
        // A missing listener stops init because RequestManager would have nowhere to deliver the
        // outcome.
        if (null == context || null == config) {
            Log.e(TAG, "Init failed -- Necessary parameters  is not allowed to be empty!");
            return;
        }
        /** 检查必要参数是否有效 **/
        if (null == config.getJaltalorServiceListener()) {
            Log.e(TAG, "SDK initialization failed -- JaltalorServiceListener must set up!");
            return;
        }
        // An empty location is only logged and does not stop init; getSdkInitParams then sends it
        // as an empty string.
        if (TextUtils.isEmpty(config.getLocation())) {
            Log.e(TAG, "位置信息参数为空值---传递位置信息参数有利于为您提供更精准的推荐服务------");
        }
        /** 获取appId **/
        String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");
        // Only the app id is checked here; the app secret is read later, inside StringConfig, when
        // the token is computed.
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "SDK initialization failed -- appId and appSecret must set up!");
            return;
        }
        /** 获取init必要参数 **/
        Map<String, String> params = getSdkInitParams(config.getAppUid(), config.getLocation(),
                context.getApplicationContext(), appId);
        /** 获取init请求地址 **/
        String requestUrl = StringConfig.getInitUrl(params, context.getApplicationContext(), appId);
        /** 发起init请求 **/
        RequestManager.initJaltalorSdk(config.getJaltalorServiceListener(), params, requestUrl, context.getApplicationContext());
    }

    /** 上传用户信息 **/
    public static void uploadUserInfo(Context context, String appUid, String userInfo, UploadUserInfoListener listener) {
        if (TextUtils.isEmpty(appUid) || TextUtils.isEmpty(userInfo) || null == context) {
            Log.e(TAG, "Upload failed -- Necessary parameters  is not allowed to be empty!");
            return;
        }
        // Unlike init, the app id is not checked before use; whatever getApplicationMetaData
        // returns goes into both the parameters and the URL path.
        String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");
        /** 获取上传用户信息必要参数封装 **/
        Map<String, String> uploadUserInfoParams = getUploadUserInfoParams(appUid, userInfo, appId);
        /** 获取上传用户信息请求地址 **/
        String requestUrl = StringConfig.getUploadUserInfoUrl(uploadUserInfoParams, context, appUid, appId);
        /** 发起请求 **/
        RequestManager.uploadUserInfo(listener, uploadUserInfoParams, requestUrl);
    }

    /** 检查配置信息是否有效  **/
    private static void checkConfig(JaltalorServiceConfig config) {
        if (null == config.getJaltalorServiceListener()) {
            Log.e(TAG, "SDK initialization failed -- JaltalorServiceListener must set up!");
            return;
        }
        if (TextUtils.isEmpty(config.getLocation())) {
            Log.e(TAG, "位置信息参数为空值---传递位置信息参数有利于为您提供更精准的推荐服务------");
            return;
        }
    }

    /**
     * location 位置信息 用于精准推荐字段扩展
     **/
    private static Map<String, String> getSdkInitParams(String appUid, String location, Context context, String appId) {
        // Empty appUid and location become "" so every key is present. The same map is the
        // signature input in StringConfig.getInitUrl, where its values are joined in key order, so
        // adding or renaming a key here changes the token.
        Map<String, String> params = new HashMap<String, String>();
        params.put(StringConfig.PARAM_APPUID, TextUtils.isEmpty(appUid) ? "" : appUid);
        params.put(StringConfig.PARAM_LOCATION, TextUtils.isEmpty(location) ? "" : location);
        params.put(StringConfig.PARAM_VERSION, StringConfig.VERSION);
        // The IMEI and phone model come from Utils; the app type is the fixed
        // StringConfig.APPTYPE.
        params.put(StringConfig.PARAM_IMEI, Utils.getImei(context));
        params.put(StringConfig.PARAM_APPTYPE, StringConfig.APPTYPE);
        params.put(StringConfig.PARAM_MODEL, Utils.getPhoneModel());
        params.put(StringConfig.PARAM_APPID, appId);
        return params;
    }

    private static Map<String, String> getUploadUserInfoParams(String appUid, String userInfo, String appId) {
        // getUploadUserInfoUrl later adds "rfrom" = "app" to this same map before signing it, so
        // the map that is sent carries five keys, not four.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("version", StringConfig.VERSION);
        params.put("uid", appUid);
        params.put("userInfo", userInfo);
        return params;
    }





    /** 获取频道接口地址 **/
    public static String getChannelListUrl(Context context, String appUid) {
        // Only the application context is passed on; StringConfig reads the package name, metadata
        // and signature from it.
        context = context.getApplicationContext();
        return StringConfig.getChannelListUrl(context, appUid);
    }

    /** 获取新闻接口地址 **/
    public static String getNewsListUrl(Context context, String appUid, String startTime, String refType, String channelId) {
        context = context.getApplicationContext();
        return StringConfig.getNewsListUrl(context, appUid, startTime, refType, channelId);
    }

}

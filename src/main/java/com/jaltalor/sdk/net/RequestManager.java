/*
 * Static entry points that start the SDK's network tasks. Each call builds a new task from the
 * listener and parameters and runs it with the target url, so results come back through the
 * listener rather than as a return value.
 */
package com.jaltalor.sdk.net;

import android.content.Context;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.net.task.JaltalorSdkInitTask;
import com.jaltalor.sdk.net.task.UploadUserInfoTask;

import java.util.Map;

/**
 * 发起sdk的网络请求
 */
public class RequestManager {

    /** sdk初始化 **/
    public static void initJaltalorSdk(JaltalorServiceListener listener, Map<String, String> params, String url, Context context) {
        // Only the init task also receives the Context.
        new JaltalorSdkInitTask(listener, params, context).execute(url);
    }

    /** 上传用户信息 **/
    public static void uploadUserInfo(UploadUserInfoListener listener, Map<String, String> params, String url) {
        new UploadUserInfoTask(listener, params).execute(url);
    }
}

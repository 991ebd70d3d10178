/*
 * System helpers that each work through an Android service or intent: calling a number, checking
 * the active network, and opening this app's store page, or showing a toast when no store app can
 * handle it.
 */
package com.dornedex.recycle.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

/**
 * 电话、网络等系统工具类
 */
public class PhoneUtil {

    /**
     * 拨打电话
     */
    public static void call(Context context, String phone) {
        // ACTION_CALL dials at once without the dialer's confirm step and needs the CALL_PHONE
        // permission; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 打开应用市场中本应用的页面
     */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        } else {
            ToastUtil.getInstance(context).showToast(Toast.LENGTH_SHORT, "请先安装应用市场APP");
        }
    }
}

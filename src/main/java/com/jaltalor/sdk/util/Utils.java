/*
 * Static helpers for an SDK: reading manifest meta-data, device identifiers, the MD5 of the app's
 * signing certificate, and small SharedPreferences records for a session id and push connection
 * details. Most helpers swallow failures and return a fallback value instead of throwing: an empty
 * string, null, false, or a generated id. getSign depends on getRawSignature and getMessageDigest,
 * and getImei falls back to getSecondImei.
 */
package com.jaltalor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 实用的小工具
 */
public class Utils {

    public static final String PREFERENCES_PUSH_INFO = "com.jaltalor.sdk.pushinfo";
    private static final String PREFERENCES_NAME = "tj_app_tip";
    private static final String SESSION_ID = "sessionId";

    /**
     * 获取AndroidManifest.xml中的meta-data标签中的内容
     *
     * @param context Application的Context
     * @param key KEY
     * @return String
     */
    public static String getApplicationMetaData(Context context, String key) {
        // Any failure leaves the empty string, including an app without a meta-data block, where
        // metaData is null and the lookup throws.
        String result = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object object = info.metaData.get(key);
            if (object == null) {
                object = "";
            }
            result = object.toString();
            System.out.println("application meta: key = " + key + ", value = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取IMEI，该IMEI唯一标识手机
     *
     * @param ctx Context
     * @return String
     */
    public static String getImei(Context ctx) {
        String imei;
        // Any exception, such as a missing phone permission, also falls back to the id built from
        // Build fields, so the result is never null.
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = getSecondImei();
            }
        } catch (Exception e) {
            imei = getSecondImei();
        }
        return imei;
    }

    /**
     * 生成MD5码
     *
     * @param source byte[]
     * @return String
     */
    public final static String getMessageDigest(byte[] source) {
        char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String digestString = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(source);
            byte[] md = digest.digest();
            // Each digest byte becomes two hex chars, so MD5's 16 bytes give a 32-char lowercase
            // string.
            char[] ch = new char[md.length * 2];
            int k = 0;
            for (byte byte0 : md) {
                // Since >>> applies to the sign-extended int, the mask keeps only the high nibble:
                // byte 0xAB gives 'a' here and 'b' on the next line.
                ch[k++] = hexDigit[byte0 >>> 4 & 0xf];
                ch[k++] = hexDigit[byte0 & 0xf];
            }
            digestString = new String(ch);
        } catch (Exception e) {
        }
        // Null when the digest could not be computed.
        return digestString;
    }

    /**
     * 获取手机型号
     *
     * @return String
     */
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取签名
     *
     * @param context Context
     * @param packageName
     * @return Signature[]
     */
    private static Signature[] getRawSignature(Context context, String packageName) {
        // Returns null for an empty or null package name, a null PackageInfo, or an unknown
        // package; getSign checks for null and treats it as no signature.
        if ((packageName == null) || (packageName.length() == 0)) {
            Log.e("JaltalorApi", "获取签名失败，包名为 null");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                Log.e("JaltalorApi", "信息为 null, 包名 = " + packageName);
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("JaltalorApi", "包名没有找到...");
            return null;
        }
        return packageInfo.signatures;
    }

    /**
     * 获取第二个imei
     *
     * @return String
     */
    private static String getSecondImei() {
        String id = "35";
        try {
            // each build field contributes one appended digit
            id = id + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length()
                    % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length()
                    % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length()
                    % 10 + Build.USER.length() % 10;
        } catch (Exception e) {
            // A null Build field throws here, and the result is then a random UUID string that
            // differs on every call.
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    public static boolean getSessionId(Context context, int id) {
        boolean save = false;
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The default is 0, so id 0 matches when nothing has been stored yet; a null context
            // always gives false.
            int saveId = share.getInt(SESSION_ID, 0);
            if (saveId == id) {
                save = true;
            }
        }
        return save;
    }

    /**
     * 获取签名值
     *
     * @param context Context
     * @return String
     */
    public static String getSign(Context context) {
        String sign = "";
        // context must be non-null, since its application context is read before any check.
        Signature[] signs = getRawSignature(context, context.getApplicationContext().getPackageName());
        if ((signs == null) || (signs.length == 0)) {
            Log.e("JaltalorApi", "signs is null");
        } else {
            // Only the first signature is hashed; the result is the 32-char hex MD5 of its bytes,
            // or "" when there are none.
            sign = getMessageDigest(signs[0].toByteArray());
        }
        return sign;
    }

    public static void savePushInfo(Context context, String uid, String ip, String port) {
        if (context != null) {
            // The file is shared under the public PREFERENCES_PUSH_INFO name; commit writes
            // synchronously, and its result is ignored.
            SharedPreferences share = context.getSharedPreferences(PREFERENCES_PUSH_INFO, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = share.edit();
            editor.putString("uid", uid);
            editor.putString("ip", ip);
            editor.putString("port", port);
            editor.commit();
        }
    }

    public static void writeSessionId(Context context, int id) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = share.edit();
            // Stores the value that getSessionId compares against under the same key.
            editor.putInt(SESSION_ID, id);
            editor.commit();
        }
    }

}

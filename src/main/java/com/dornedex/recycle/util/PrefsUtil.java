/*
 * Static wrapper over one private SharedPreferences file. init must run before any other method,
 * because prefs stays null until then and every getter or setter would throw NullPointerException.
 */
package com.dornedex.recycle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，Application 启动时调用 init
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "recovery_prefs";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is used so the static field never holds an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes to disk synchronously on the calling thread before it returns, unlike
        // apply.
        prefs.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}

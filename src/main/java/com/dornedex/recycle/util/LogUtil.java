/*
 * Forwards to android.util.Log at one level per method: log is VERBOSE, debug is DEBUG, info is
 * INFO and error is ERROR.
 */
package com.dornedex.recycle.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

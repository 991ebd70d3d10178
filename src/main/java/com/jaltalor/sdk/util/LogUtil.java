/*
 * Writes Android log lines under one fixed tag, each prefixed with the calling class, method and
 * line number taken from the current thread's stack trace; one static flag gates every public
 * method.
 */
package com.jaltalor.sdk.util;

import android.util.Log;

import java.util.Locale;

public final class LogUtil {

    private static final String TAG = "JaltalorSdk";
    private static final String CONNECTOR =":<--->:";
    private static final String MATCH = "%s->%s->%d";
    private static boolean SWITCH = true;

    private static String buildHeader() {
        // Index 4 relies on a fixed call depth: only the five logging methods call buildHeader, so
        // it reaches the same frame from each of them. A header reads like Foo->bar->42:<--->:
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        if (ste != null) {
            return String
                    .format(Locale.getDefault(), MATCH, ste.getClassName(), ste.getMethodName(), ste.getLineNumber()) + CONNECTOR;
        }
        return "UNKNOWN";
    }

    /**
     * value must be non-null, because toString is called on it whenever logging is on.
     */
    public static void d(Object value) {
        if (SWITCH)
            Log.d(TAG, buildHeader() + value.toString());
    }

    public static void e(Object value) {
        if (SWITCH)
            Log.e(TAG, buildHeader() + value.toString());
    }

    public static void i(Object value) {
        if (SWITCH)
            Log.i(TAG, buildHeader() + value.toString());
    }

    public static void v(Object value) {
        if (SWITCH)
            Log.v(TAG, buildHeader() + value.toString());
    }

    public static void w(Object value) {
        if (SWITCH)
            Log.w(TAG, buildHeader() + value.toString());
    }
}

/*
 * Lazily created singleton that shows toasts through the application context. Each getInstance
 * call replaces the stored context with the caller's application context, and the static show
 * methods use that instance with LENGTH_SHORT.
 */
package com.dornedex.recycle.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息工具类
 */
public class ToastUtil {

    private static ToastUtil instance;
    private Context context;

    private ToastUtil(Context context) {
        // The application context is stored so the static singleton never keeps an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
     */
    public void showToast(int duration, String text) {
        Toast.makeText(context, text, duration).show();
    }

    public void showToast(int duration, int resId) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text) {
        getInstance(context).showToast(Toast.LENGTH_SHORT, text);
    }

    public static void show(Context context, int resId) {
        getInstance(context).showToast(Toast.LENGTH_SHORT, resId);
    }
}

/*
 * ProgressDialog preset with a loading message; callers show and dismiss it themselves.
 */
package com.dornedex.recycle.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("加载中...");
    }
}

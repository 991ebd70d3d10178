/*
 * Static holder of file-chooser callbacks and paths that lasts as long as the process, so pages
 * can hand them to each other; ProgressWebView sets uploadCallback.
 */
package com.dornedex.recycle.util;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * 网页选择文件(上传头像等)的回调与路径，在各页面之间共用
 */
public class AvatarStore {

    public static ValueCallback<Uri> uploadCallback;
    public static ValueCallback<Uri> filePathCallback;
    public static ValueCallback<Uri[]> filePathCallbacks;
    public static String filePath;
    public static String localPath;
}

/*
 * Starts the system crop activity for a picked image and remembers where the result will be
 * written. Each public method fixes an aspect ratio, output size and request code. crop then
 * points the intent's output at a new time-named JPEG kept in croppedFile and starts it for
 * result, so the caller's onActivityResult matches the request code and reads croppedFile.
 */
package com.dornedex.recycle.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorlebex.recovery.utils.record.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、裁剪图片
 */
public class FileUtil {
    /** 头像裁剪结果，请求码102 */
    public static final int REQUEST_CROP_PHOTO = 102;
    /** 身份证反面裁剪结果 */
    public static final int REQUEST_CROP_BACK = 104;
    /** 本人照片裁剪结果 */
    public static final int REQUEST_CROP_HEAD = 105;

    /** 最近一次裁剪的图片文件 */
    public static File croppedFile;

    /**
     * 以当前时间命名的照片文件名
     */
    public static String getPhotoFileName() {
        // The quoted IMG is literal text, so a name looks like IMG_yyyyMMdd_HHmmss.jpg; two crops
        // within the same second get the same name.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
        return format.format(new Date()) + ".jpg";
    }

    /**
     * 裁剪头像(正方形)
     */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        crop(activity, uri, 1, 1, 300, 300, REQUEST_CROP_PHOTO);
    }

    /**
     * 裁剪身份证正面
     */
    public static void cropFront(Activity activity, Uri uri) {
        crop(activity, uri, 8, 5, 640, 400, REQUEST_CROP_PHOTO);
    }

    /**
     * 裁剪身份证反面
     */
    public static void cropBack(Activity activity, Uri uri) {
        crop(activity, uri, 8, 5, 640, 400, REQUEST_CROP_BACK);
    }

    /**
     * 裁剪本人照片
     */
    public static void cropHead(Activity activity, Uri uri) {
        crop(activity, uri, 1, 1, 300, 300, REQUEST_CROP_HEAD);
    }

    private static void crop(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY,
            int requestCode) {
        // croppedFile is replaced on every call and so refers only to the latest crop; don't start
        // a second crop before the first result has been read.
        croppedFile = new File(FileHelper.createSDDir("juyouim"), getPhotoFileName());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // return-data false together with EXTRA_OUTPUT asks the crop activity to write the image
        // to the file rather than return a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Shares a page through shareController. share builds one image from the bitmap or the launcher
 * icon and loads the bean's content, title, url and that image into four content objects of the
 * classes the panel lists. It then shows SharePopupWindow at the bottom of the window, and when
 * the panel reports completion the code goes to the listener set by attach.
 */
package com.dornedex.recycle.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;

import com.dornedex.recycle.bean.SharedBean;
import com.lorlebex.recovery.R;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.c.e;
import com.umeng.socialize.c.f;
import com.umeng.socialize.f.g;

/**
 * 分享网页：把分享内容设置到各平台，弹出分享面板，分享结束后通知监听者
 */
public class ShareHelper {
    private final f shareController = e.a("com.umeng.share");
    private ShareListener shareListener;

    public interface ShareListener {
        void onShareFinished(int code);
    }

    public static ShareHelper create(Activity activity) {
        return new ShareHelper();
    }

    public void attach(ShareListener listener) {
        this.shareListener = listener;
    }

    /**
     * @param bitmap 分享的图片，为null时用应用图标
     */
    public void share(Activity activity, SharedBean bean, Bitmap bitmap) {
        // A null bitmap falls back to the launcher icon resource, so every share carries an image.
        g image = bitmap != null ? new g(activity, bitmap) : new g(activity, R.drawable.ic_launcher);
        setContent(new com.umeng.socialize.f.d(), bean, image);
        setContent(new com.umeng.socialize.f.c(), bean, image);
        setContent(new com.umeng.socialize.j.b.a(), bean, image);
        setContent(new com.umeng.socialize.j.b.b(), bean, image);
        SharePopupWindow popupWindow = new SharePopupWindow(activity);
        popupWindow.setShareListener(new f.ShareListener() {
            @Override
            public void onComplete(int code) {
                // shareListener is read when the share ends, so attach may be called after share;
                // with no listener the code is dropped.
                if (shareListener != null) {
                    shareListener.onShareFinished(code);
                }
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void setContent(ShareContent content, SharedBean bean, g image) {
        content.c(bean.getContent());
        content.a(bean.getTitle());
        content.b(bean.getUrl());
        content.a(image);
        shareController.a(content);
    }
}

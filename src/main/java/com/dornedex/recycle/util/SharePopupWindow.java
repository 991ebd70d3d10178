/*
 * Bottom share panel built in code: a vertical list of text items, four tied to a content class
 * and a cancel item with none. Tapping a platform item dismisses the panel and calls share on
 * shareController with that class and the stored listener, so ShareHelper must load the content
 * before the panel is shown.
 */
package com.dornedex.recycle.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.c.e;
import com.umeng.socialize.c.f;

/**
 * 分享面板：选择分享平台(微信好友、微信朋友圈、QQ、网页链接)，分享已设置到分享控制器中的内容
 */
public class SharePopupWindow extends PopupWindow {
    private final f shareController = e.a("com.umeng.share");
    /**
     * Passed to every share call; it stays null if setShareListener is never called.
     */
    private f.ShareListener shareListener;

    public SharePopupWindow(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        addItem(activity, layout, "微信好友", com.umeng.socialize.f.d.class);
        addItem(activity, layout, "微信朋友圈", com.umeng.socialize.f.c.class);
        addItem(activity, layout, "QQ", com.umeng.socialize.j.b.a.class);
        addItem(activity, layout, "网页链接", com.umeng.socialize.j.b.b.class);
        addItem(activity, layout, "取消", null);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with a non-null background let a tap outside or
        // the back key dismiss the panel; the transparent drawable keeps the layout's white
        // showing.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 分享结束(成功或没有可分享的内容)时回调
     */
    public void setShareListener(f.ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    private void addItem(Activity activity, LinearLayout layout, String text,
            final Class<? extends ShareContent> platform) {
        TextView item = new TextView(activity);
        // 14 dp converted to pixels, for example 28 px on each side at density 2.0.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        item.setTextColor(Color.BLACK);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before sharing starts; the cancel item has a null platform and
                // only closes it.
                dismiss();
                if (platform != null) {
                    shareController.share(platform, shareListener);
                }
            }
        });
        layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

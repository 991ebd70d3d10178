package com.dornedex.recycle.activity;

/**
 * BasePopupWindActivity 弹窗的回调
 */
public interface PopupCallback {

    /**
     * 弹窗关闭
     */
    void onFinish();

    /**
     * 弹窗确认
     */
    void onConfirm();
}

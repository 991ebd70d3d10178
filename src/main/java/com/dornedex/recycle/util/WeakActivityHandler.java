/*
 * Handler that keeps its host only through a WeakReference. Its no-argument super constructor
 * binds it to the creating thread's Looper, which must exist.
 */
package com.dornedex.recycle.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 持有宿主(Activity、Fragment 或 View)弱引用的 Handler，避免内存泄漏
 */
public class WeakActivityHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakActivityHandler(T target) {
        this.reference = new WeakReference<T>(target);
    }

    /**
     * 宿主已被回收时返回 null
     */
    public T getActivity() {
        return reference.get();
    }
}

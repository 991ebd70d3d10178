/*
 * Adds a fragment to a container view in one transaction. commit runs it asynchronously and throws
 * if called after the host activity has saved its state.
 */
package com.dornedex.recycle.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment 添加工具类
 */
public class FragmentHelper {

    /**
     * 把 fragment 添加到 containerId 指定的容器中
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .add(containerId, fragment)
                .commit();
    }
}

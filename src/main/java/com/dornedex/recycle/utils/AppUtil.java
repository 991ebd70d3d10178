/*
 * Decides whether this app is in the foreground from the list of running processes.
 */
package com.dornedex.recycle.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用前后台状态
 */
public class AppUtil {

    /**
     * 本应用进程是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as background.
        if (processes == null) {
            return false;
        }
        // Only a process named exactly like the package matches, so processes with a :suffix name
        // are ignored, and its importance must be IMPORTANCE_FOREGROUND.
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Records a page view with MobclickAgent by starting and ending the page at once, so the logged
 * duration is near zero.
 */
package com.dornedex.recycle.util;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面访问统计(友盟)
 */
public class StatUtil {

    /**
     * 记录一次页面访问
     */
    public static void recordPage(String page) {
        MobclickAgent.onPageStart(page);
        MobclickAgent.onPageEnd(page);
    }
}

/*
 * Logging out clears the stored user, so later UserInfoUtil.getUserInfo calls return null.
 */
package com.lorlebex.recovery.util;

public class WebUtil {
    /**
     * 退出登录
     */
    public static void loginOut() {
        UserInfoUtil.clearUserInfo();
    }


    public static void gotoActivity(String activityName) {

    }

    public static void requestCallPermission() {

    }


}

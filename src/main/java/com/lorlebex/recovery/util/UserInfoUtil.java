/*
 * Keeps the logged-in user as a JSON string through SPUtil. Saving and updating both overwrite it,
 * clearing stores an empty string, and reading turns that empty string back into null.
 */
package com.lorlebex.recovery.util;

import com.dornedex.recycle.util.JsonUtil;
import com.lorlebex.recovery.ui.LoginYZBean;

public class UserInfoUtil {

    private static final String USER_INFONAME = "userInfo";

    public static void saveUser(LoginYZBean user) {
        SPUtil.putUser(JsonUtil.toJSON(user));
    }

    public static void updateUserInfo(LoginYZBean user) {
        SPUtil.putUser(JsonUtil.toJSON(user));
    }

    public static LoginYZBean getUserInfo() {

        String userInfoStr = SPUtil.getUserInfo();
        // Empty means the user was never saved or was cleared, so parsing is skipped.
        if (userInfoStr.isEmpty()) {
            return null;
        }
        return JsonUtil.fromJson(userInfoStr, LoginYZBean.class);
    }


    public static void clearUserInfo() {
        SPUtil.putUser("");
    }

}

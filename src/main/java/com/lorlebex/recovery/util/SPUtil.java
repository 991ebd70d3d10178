/*
 * Stores the user record as one string in the sp_config preferences file, and reads back an empty
 * string when nothing is stored.
 */
package com.lorlebex.recovery.util;

import com.blankj.utilcode.util.SPUtils;

public class SPUtil {
    static String  SP_CONFIG = "sp_config";
    static String  SP_CONFIG_USER_INFO = "sp_config_user_info";

    public static void putUser(String user) {
        SPUtils.getInstance(SP_CONFIG).put(SP_CONFIG_USER_INFO, user);
    }

    public static  String getUserInfo() {
        return SPUtils.getInstance(SP_CONFIG).getString(SP_CONFIG_USER_INFO);
    }


}

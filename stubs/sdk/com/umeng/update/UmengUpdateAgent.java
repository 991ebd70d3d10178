// Stand-in for the Umeng update SDK: the app-update check. There is no update server behind the stand-in,
// so a check finds no newer version and shows nothing.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static boolean onlyWifi = true;

    /**
     * Ignored here; the Umeng SDK uses the flag to check its manifest setup.
     */
    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void update(Context context) {
        log("update check (wifi only " + onlyWifi + "): no newer version");
    }

    public static void forceUpdate(Context context) {
        log("forced update check: no newer version");
    }

    private static void log(String text) {
        if (UpdateConfig.debug) {
            Log.d("UmengUpdateAgent", text);
        }
    }
}

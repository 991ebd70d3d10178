// Stand-in for the Umeng update SDK: its debug switch (logs update checks, tag "UmengUpdateAgent").
package com.umeng.update;

public class UpdateConfig {

    static boolean debug;

    public static void setDebug(boolean debug) {
        UpdateConfig.debug = debug;
    }
}

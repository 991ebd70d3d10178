// Stand-in for the Umeng share SDK: gives the share controller for a descriptor (one per descriptor, so
// every screen asking for "com.umeng.share" shares the same contents).
package com.umeng.socialize.c;

import java.util.HashMap;
import java.util.Map;

public class e {

    private static final Map<String, f> controllers = new HashMap<String, f>();

    public static synchronized f a(String descriptor) {
        f controller = controllers.get(descriptor);
        if (controller == null) {
            controller = new f();
            controllers.put(descriptor, controller);
        }
        return controller;
    }
}

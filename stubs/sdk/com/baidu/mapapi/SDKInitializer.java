// Stand-in for the Baidu map SDK: start-up call. The stand-in map needs no key, engine or network, so
// there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Empty here; the real call initialises the map engine.
     */
    public static void initialize(Context context) {
    }
}

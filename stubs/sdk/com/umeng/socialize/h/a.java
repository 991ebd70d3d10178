// Stand-in for the Umeng share SDK: a QQ-family handler (app id, app key).
package com.umeng.socialize.h;

import android.app.Activity;

import com.umeng.socialize.SsoHandler;

public class a extends SsoHandler {

    public a(Activity activity, String appId, String appKey) {
        super(appId, appKey);
    }
}

// Stand-in for the Umeng share SDK: the WeChat handler (app id, app secret); b(true) makes it the
// Moments one.
package com.umeng.socialize.j.a;

import android.content.Context;

import com.umeng.socialize.SsoHandler;

public class a extends SsoHandler {

    public a(Context context, String appId, String appSecret) {
        super(appId, appSecret);
    }

    /**
     * The flag is ignored here; the Umeng SDK's handler switches to Moments.
     */
    public void b(boolean circle) {
    }
}

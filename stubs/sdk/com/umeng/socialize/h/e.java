// Stand-in for the Umeng share SDK: a QQ-family handler (app id, app key); c(url) sets the link it shares.
package com.umeng.socialize.h;

import android.app.Activity;

import com.umeng.socialize.SsoHandler;

public class e extends SsoHandler {

    private String targetUrl;

    public e(Activity activity, String appId, String appKey) {
        super(appId, appKey);
    }

    public void c(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}

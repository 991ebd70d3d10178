// Stand-in for the Umeng share SDK: base of the platform handlers (app id and key of one platform);
// h() registers the handler with the share SDK.
package com.umeng.socialize;

public abstract class SsoHandler {

    private final String appId;
    private final String appKey;
    private boolean registered;

    protected SsoHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void h() {
        registered = true;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}

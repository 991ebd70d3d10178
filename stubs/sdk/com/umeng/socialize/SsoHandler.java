// Stand-in for the Umeng share SDK: base of the platform handlers (app id and key of one platform);
// h() registers the handler with the share SDK, which has nothing to register with here.
package com.umeng.socialize;

public abstract class SsoHandler {

    protected SsoHandler(String appId, String appKey) {
    }

    public void h() {
    }
}

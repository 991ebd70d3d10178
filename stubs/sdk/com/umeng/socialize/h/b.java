// Stand-in for the Umeng share SDK: a handler with app id, API key and secret key, registered through
// the share controller's config.
package com.umeng.socialize.h;

import android.app.Activity;

import com.umeng.socialize.SsoHandler;

public class b extends SsoHandler {

    public b(Activity activity, String appId, String apiKey, String secretKey) {
        super(appId, apiKey);
    }
}

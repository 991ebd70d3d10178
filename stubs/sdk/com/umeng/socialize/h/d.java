// Stand-in for the Umeng share SDK: a handler without keys, registered through the share controller's config.
package com.umeng.socialize.h;

import com.umeng.socialize.SsoHandler;

public class d extends SsoHandler {

    public d() {
        super(null, null);
    }
}

// Stand-in for the Umeng share SDK: a handler without keys, registered through the share controller's config.
package com.umeng.socialize.h;

import com.umeng.socialize.SsoHandler;

public class c extends SsoHandler {

    public c() {
        super(null, null);
    }
}

// Stand-in for the Umeng share SDK: the share controller's config (f.a()); a(handler) registers a
// platform handler, one per handler type.
package com.umeng.socialize.c;

import com.umeng.socialize.SsoHandler;

import java.util.HashMap;
import java.util.Map;

public class ShareConfig {

    private final Map<Class<?>, SsoHandler> handlers = new HashMap<Class<?>, SsoHandler>();

    ShareConfig() {
    }

    public void a(SsoHandler handler) {
        handler.h();
        handlers.put(handler.getClass(), handler);
    }

    public SsoHandler getHandler(Class<? extends SsoHandler> type) {
        return handlers.get(type);
    }
}

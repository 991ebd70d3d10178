// Stand-in for the Umeng share SDK: the share controller. a(content) keeps the content for its platform
// (one per content type: f.c Moments, f.d WeChat friend, j.b.a QQ, j.b.b web link); a() is its config.
// share(type, listener) shares the content kept for that platform and reports the outcome to the listener
// on the main thread: SHARED when there is content for it, NOTHING_TO_SHARE otherwise.
package com.umeng.socialize.c;

import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class f {

    public static final int SHARED = 200;
    public static final int NOTHING_TO_SHARE = -1;

    public interface ShareListener {

        void onComplete(int code);
    }

    private final Map<Class<?>, ShareContent> contents = new HashMap<Class<?>, ShareContent>();
    private final ShareConfig config = new ShareConfig();
    private final Handler handler = new Handler(Looper.getMainLooper());

    f() {
    }

    public void a(ShareContent content) {
        contents.put(content.getClass(), content);
    }

    public ShareConfig a() {
        return config;
    }

    public ShareContent getContent(Class<? extends ShareContent> type) {
        return contents.get(type);
    }

    public void share(Class<? extends ShareContent> type, final ShareListener listener) {
        // Nothing is sent to any platform here: the code reports only whether content was set,
        // while the Umeng SDK opens the platform's app to share.
        final int code = contents.containsKey(type) ? SHARED : NOTHING_TO_SHARE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(code);
                }
            }
        });
    }
}

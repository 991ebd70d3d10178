// Stand-in for the Umeng push SDK: handles each message PushAgent delivers. Subclasses override
// handleMessage (older code) or a (newer code, same message under the other name); both are called.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /**
     * Empty here; the Umeng SDK's default shows the notification.
     */
    public void handleMessage(Context context, UMessage message) {
    }

    public void a(Context context, a message) {
    }

    void dispatch(Context context, UMessage message) {
        handleMessage(context, message);
        a(context, PushAgent.toA(message));
    }
}

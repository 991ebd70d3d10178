// Stand-in for the Umeng push SDK: the push agent of the app (one per application; also reached as
// com.umeng.message.f and as PushAgent.a(Context)). It keeps the message and notification-click handlers
// and the on/off switch. deliver(UMessage) is where a push arrives (a test or the stand-in server side
// calls it): while push is on, the message handler gets it on the main thread. clickNotification(UMessage)
// is the user's tap on that message's notification: the click handler gets it.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.a.a;
import com.umeng.message.entity.UMessage;

public class PushAgent extends f {

    private static PushAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private boolean debugMode;

    private PushAgent(Context context) {
        super(context);
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public static PushAgent a(Context context) {
        return getInstance(context);
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void a(boolean debug) {
        setDebugMode(debug);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void a(UmengMessageHandler handler) {
        setMessageHandler(handler);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void b(UmengNotificationClickHandler handler) {
        setNotificationClickHandler(handler);
    }

    public void onAppStart() {
        log("app start, registration id " + UmengRegistrar.getRegistrationId(context));
    }

    /** Returns false (and drops the message) while push is off. */
    public boolean deliver(final UMessage message) {
        if (!isEnabled()) {
            log("push is off, message dropped: " + message.title);
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("message: " + message.title);
                messageHandler.dispatch(context, message);
            }
        });
        return true;
    }

    public void clickNotification(final UMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("notification tapped: " + message.title);
                clickHandler.dispatch(context, message);
            }
        });
    }

    static a toA(UMessage message) {
        a msg = new a();
        msg.s = message.extra;
        msg.q = message.activity;
        msg.f = message.text;
        msg.e = message.title;
        return msg;
    }

    private void log(String text) {
        if (debugMode) {
            Log.d("PushAgent", text);
        }
    }
}

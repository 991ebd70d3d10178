package com.lorlebex.recovery.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.api.HttpDealPI;
import com.lorlebex.recovery.api.HttpResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the backend stand-in for a Robolectric test and gives the steps that the job tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** Seeded accounts of stubs/server/content.json, password 123456. */
    protected static final String RECYCLER = "13800000001", CITIZEN = "13800000002";
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        server.connectApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as the login screens do: the answer is stored as loginJson and parsed. */
    protected void logIn(String phone) throws Exception {
        final String[] json = new String[1];
        HttpDealPI.login(phone, "123456", new HttpResponseHandler(app) {
            @Override
            public void doSuccess(boolean isSuccess, String answer) {
                json[0] = answer;
            }
        });
        waitFor(() -> json[0] != null);
        PrefsUtil.putString("loginJson", json[0]);
        UserInfoBean.clear();
        UserInfoBean.getInstance().init();
    }

    /** Idles the main looper until the condition holds (server answers come on it). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Waits for the app to start an activity of the type and returns its intent. */
    protected Intent nextStarted(Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The shown TextView (or Button) under the root whose text is the given one, or null. */
    protected static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

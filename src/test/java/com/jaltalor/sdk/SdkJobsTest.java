/*
 * Exercises the SDK's public calls under Robolectric: JaltalorApi.init and its listener,
 * uploadUserInfo, the news URL builder, and the push and notify services woken by the keep-alive
 * receiver. Asynchronous callbacks write into small String arrays that waitFor conditions read,
 * because anonymous classes and lambdas can capture only effectively final references. Robolectric
 * does not run started services by itself, so each test takes the started intent from the shadow
 * application's queue and builds the service from it. SDK_INIT_URL is a static field that two
 * tests reassign, so it is state shared across a run.
 */
package com.jaltalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dornedex.recycle.activity.NewsPushActivity;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.jaltalor.sdk.openapi.JaltalorServiceConfig;
import com.jaltalor.sdk.push.DReceiver;
import com.jaltalor.sdk.push.NotifyService;
import com.jaltalor.sdk.push.TianjiPushService;
import com.jaltalor.sdk.util.Utils;
import com.lorlebex.recovery.server.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/** The news/push SDK's public calls, against the backend stand-in in the SDK's own envelopes. */
public class SdkJobsTest extends ServerTestBase {

    /** Waits for the app to start a service of the type and returns its intent. */
    private Intent nextService(Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll removes one started-service intent; an intent of another type is dropped,
            // so a later call cannot find it.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Signs the SDK in for uid u1: the answer is the address given on success, or the error message and code. */
    private String[] init() {
        // Slot 0 gets the address on success; slot 1 gets the message with the code appended, so
        // token校验失败 and 4 give token校验失败4.
        final String[] result = new String[2];
        JaltalorApi.init(app, JaltalorServiceConfig.newBuilder().setAppUid("u1").setLocation("").setJaltalorServiceListener(new JaltalorServiceListener() {
            @Override
            public void onSuccess(String url, String id, String token) {
                result[0] = url;
            }

            @Override
            public void onError(String message, int code) {
                result[1] = message + code;
            }
        }).build());
        // Returns at once; the slots fill only when a callback runs.
        return result;
    }

    /** U-J44, S1, S3, S4: the news screen signs the SDK in, builds the channel and news URLs, registers for push and the push service connects. */
    @Test
    public void newsScreenSignsInRegistersForPushAndConnects() throws Exception {
        Robolectric.buildActivity(NewsPushActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The news screen toasts the address and the session id joined by a semicolon; the id must
        // end the channel address and key a server session.
        String[] answer = ShadowToast.getTextOfLatestToast().split(";");
        assertTrue(answer[0].startsWith(server.getBaseUrl() + "/sdk/service/channel/allToappidV2/" + answer[1]));
        assertTrue(server.sdkSessions.containsKey(answer[1]));
        // The news URL puts the id, channel 00049 and the two 0 arguments into the path in that
        // order, followed by a token query.
        assertTrue(JaltalorApi.getNewsListUrl(app, answer[1], "0", "0", "00049")
                .startsWith(server.getBaseUrl() + "/sdk/service/news/channelNews/1.1/recycle92/" + answer[1] + "/00049/0/0?token="));

        Intent push = nextService(TianjiPushService.class);
        assertTrue(push.getBooleanExtra("startPush", false));
        SharedPreferences info = app.getSharedPreferences(Utils.PREFERENCES_PUSH_INFO, Context.MODE_PRIVATE);
        assertEquals(answer[1], info.getString("uid", ""));
        // Creating and starting the service makes it connect; destroying it must take the id off
        // the server's online set.
        ServiceController<TianjiPushService> service = Robolectric.buildService(TianjiPushService.class, push).create().startCommand(0, 1);
        waitFor(() -> server.pushOnline.contains(answer[1]));
        service.destroy();
        waitFor(() -> !server.pushOnline.contains(answer[1]));
    }

    /** S1 refused, S2: a wrong address is refused in the SDK's envelope; user info is uploaded for a uid and needs one. */
    @Test
    public void initRefusedAndUserInfoUploaded() throws Exception {
        String initUrl = com.jaltalor.sdk.openapi.StringConfig.SDK_INIT_URL;
        // Appending other/ sends sign-in to a path the server refuses with code 4.
        com.jaltalor.sdk.openapi.StringConfig.SDK_INIT_URL = initUrl + "other/";
        final String[] result = init();
        waitFor(() -> result[1] != null);
        assertEquals("token校验失败4", result[1]);
        assertNull(result[0]);

        // result[1] already holds the refusal, so this listener's outcome is awaited through
        // result[0] alone.
        UploadUserInfoListener listener = new UploadUserInfoListener() {
            @Override
            public void onSuccess(String message, String status) {
                result[0] = message + status;
            }

            @Override
            public void onError(String message, String status) {
                result[1] = message + status;
            }
        };
        // The empty-uid upload must leave no entry: only the u1 upload reaches the server map,
        // whose size stays 1.
        JaltalorApi.uploadUserInfo(app, "", "{\"sex\":\"F\"}", listener);
        JaltalorApi.uploadUserInfo(app, "u1", "{\"sex\":\"F\"}", listener);
        waitFor(() -> result[0] != null);
        assertEquals("更新成功true", result[0]);
        assertEquals("{\"sex\":\"F\"}", server.sdkUserInfo.get("u1"));
        assertEquals(1, server.sdkUserInfo.size());
    }

    /** S5: the keep-alive broadcast restarts the push service and re-arms its alarm; the push service starts the notify service, which restarts it in a loop until stopped. */
    @Test
    public void keepAliveRestartsThePushService() throws Exception {
        app.sendBroadcast(new Intent("com.jaltalor.sdk.push.intent.Dreceiver").setClass(app, DReceiver.class));
        Intent push = nextService(TianjiPushService.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 1);
        // The 60000 ms margin allows for the time between arming the alarm and this check.
        assertTrue(shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs() > System.currentTimeMillis() + TianjiPushService.DELAY_TIME - 60000);

        Robolectric.buildService(TianjiPushService.class, push).create().startCommand(0, 1);
        // Starting the push service must start NotifyService, which in turn must start the push
        // service again.
        ServiceController<NotifyService> notify = Robolectric.buildService(NotifyService.class, nextService(NotifyService.class)).create().startCommand(0, 1);
        assertNotNull(nextService(TianjiPushService.class));
        // The loop thread is read by reflection so the test can wait up to five seconds for it
        // after destroy.
        Thread loop = ReflectionHelpers.getField(notify.get(), "mThread");
        notify.destroy();
        loop.join(5000);
    }

    /** S1: a sign-in answered with an error status and no body is reported to the listener as a server error. */
    @Test
    public void initErrorWithoutBodyIsReported() throws Exception {
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // A 503 with length -1 sends headers only, with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try {
            com.jaltalor.sdk.openapi.StringConfig.SDK_INIT_URL = "http://127.0.0.1:" + down.getAddress().getPort() + "/service/auth/login/1.1/";
            final String[] result = init();
            waitFor(() -> result[0] != null || result[1] != null);
            // The listener joins message and code: Server Error + statusCode:503 followed by code
            // 3 reads as Server Error + statusCode:5033.
            assertEquals("Server Error + statusCode:5033", result[1]);
        } finally {
            // Stopped with no delay in finally, so the port is freed even when the assertion
            // fails.
            down.stop(0);
        }
    }
}

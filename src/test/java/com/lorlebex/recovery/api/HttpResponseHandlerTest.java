package com.lorlebex.recovery.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseHandlerTest {
    private HttpServer server;
    private String body;
    private String saved;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        saved = BaseAPI.BASE_URL;
        BaseAPI.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        BaseAPI.BASE_URL = saved;
        server.stop(0);
    }

    private static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done[0]);
    }

    private String[] call() throws InterruptedException {
        final boolean[] done = {false};
        final String[] result = new String[2];
        AboutAPI.aboutSoft("t1", new HttpResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void doSuccess(boolean isSuccess, String json) {
                result[0] = String.valueOf(isSuccess);
                result[1] = json;
                done[0] = true;
            }
        });
        await(done);
        return result;
    }

    @Test
    public void successPassesReturnInfoAndFailurePassesRawBodyWithToast() throws Exception {
        body = "{\"common_return\":1,\"return_info\":{\"a\":\"b\"}}";
        String[] ok = call();
        assertEquals("true", ok[0]);
        assertEquals("{\"a\":\"b\"}", ok[1]);

        body = "{\"common_return\":\"密码错误\"}";
        String[] failed = call();
        assertEquals("false", failed[0]);
        assertEquals(body, failed[1]);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingHandlerTellsWhetherMorePagesRemain() throws Exception {
        final boolean[] done = {false};
        final boolean[] more = new boolean[2];
        body = "{\"common_return\":1,\"return_info\":[],\"pageNo\":2,\"countNo\":3}";
        HttpResponsePagingHandler handler = new HttpResponsePagingHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void doSuccess(boolean isSuccess, boolean isHasNext, String content) {
                more[0] = isSuccess;
                more[1] = isHasNext;
                done[0] = true;
            }
        };
        AboutAPI.aboutSoft("t1", handler);
        await(done);
        assertTrue(more[0]);
        assertTrue(more[1]);

        done[0] = false;
        body = "{\"common_return\":1,\"return_info\":[],\"pageNo\":3,\"countNo\":3}";
        AboutAPI.aboutSoft("t1", handler);
        await(done);
        assertFalse(more[1]);
    }
}

/*
 * Gives Robolectric tests a fresh backend server per test and the helpers the job tests share.
 * Each helper goes through the app's own code paths. logIn stores the real login answer and
 * rebuilds UserInfoBean, so token() and me() follow the last login. call and the booking helpers
 * send the app's API calls and block in waitFor until the answer comes back on the main looper.
 * The UI helpers click, type, drag and answer activity results on screens, and stopServer puts
 * back the statics that tests change. Helpers that switch accounts (takeAndConfirm) end logged in
 * as the citizen, so callers must not assume the account stays the same across them.
 */
package com.lorlebex.recovery.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.dornedex.recycle.RecoveryApp;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.FileUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lorlebex.recovery.api.AdjustMentAPI;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.HttpDealPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.RecoverSSAPI;
import com.lorlebex.recovery.api.RecoverYYAPI;
import com.lorlebex.recovery.utils.record.SoundMeter;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.widget.pulltofresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Starts the backend stand-in for a Robolectric test and gives the steps that the job tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** Seeded accounts of stubs/server/content.json, password 123456. */
    protected static final String RECYCLER = "13800000001", CITIZEN = "13800000002";
    /** What the microphone (the test) records. */
    protected static final byte[] VOICE = "#!AMR\n voice note".getBytes(StandardCharsets.ISO_8859_1);
    /**
     * Made anew in startServer for every test; tests read and change its seeded users and orders
     * directly.
     */
    protected BackendServer server;
    protected Application app;
    /**
     * JUnit makes a new instance per test, so these copies hold the location settings, and the
     * time zone below, as they were before the test; stopServer writes them back.
     */
    private final double latitude = LocationClient.latitude, longitude = LocationClient.longitude;
    private final String address = LocationClient.address;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        // Must come before any API call or logIn, since it points the app at this server.
        server.connectApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The server stops first; then the statics that tests change (location fix, open-order
        // flag, time zone) are reset so the next test starts the same way.
        server.stop();
        // The fix and the open-order gate are statics of the running app: each test starts from the same ones.
        LocationClient.latitude = latitude;
        LocationClient.longitude = longitude;
        LocationClient.address = address;
        BaseActivity.hasOrder = false;
        TimeZone.setDefault(zone);
    }

    /** Logs in as the login screens do: the answer is stored as loginJson and parsed. */
    protected void logIn(String phone) throws Exception {
        // The answer is stored as the login screens store it, then the bean is cleared before
        // init() so no field from the previous account survives.
        PrefsUtil.putString("loginJson", call(h -> HttpDealPI.login(phone, "123456", h)));
        UserInfoBean.clear();
        UserInfoBean.getInstance().init();
    }

    /** One of the app's API calls, sent with the given handler. */
    protected interface Api {
        void send(HttpResponseHandler handler) throws Exception;
    }

    /** Sends the call, waits for the server's answer, checks it succeeded and returns its return_info. */
    protected static String call(Api api) throws Exception {
        final String[] answer = new String[1];
        final boolean[] ok = new boolean[1];
        api.send(new HttpResponseHandler(RuntimeEnvironment.getApplication(), false) {
            @Override
            public void doSuccess(boolean isSuccess, String json) {
                ok[0] = isSuccess;
                answer[0] = String.valueOf(json);
            }
        });
        waitFor(() -> answer[0] != null);
        // The answer text is the failure message, so a refused call shows what the server said.
        assertTrue(answer[0], ok[0]);
        return answer[0];
    }

    protected static String token() {
        return UserInfoBean.getInstance().getTokenId();
    }

    protected static String me() {
        return UserInfoBean.getInstance().getUserId();
    }

    /** The logged-in citizen books a pick-up of paper tomorrow at 12 (as the older booking screen sends it). */
    protected BackendServer.Order book() throws Exception {
        // Posts a booking with fixed place and time through the app's booking API. The newest
        // entry in server.orders is then the order just made.
        call(h -> RecoverYYAPI.sendYYRecoveryInfo("", "2", token(), "31.2290", "121.4800", "上海市黄浦区西藏中路18号",
                "1", "2030-01-02 12", "", h));
        return server.orders.get(server.orders.size() - 1);
    }

    /** The seeded recycler takes the order and confirms it received; the citizen is logged in again. */
    protected void takeAndConfirm(BackendServer.Order order) throws Exception {
        logIn(RECYCLER);
        // Runs under the recycler's token and id, because logIn(RECYCLER) came first; the order id
        // does not change with the account.
        call(h -> GetOrderAPI.GetOrderAgain(token(), me(), order.id, h));
        call(h -> GetOrderAPI.sureHaveOrder(token(), order.id, "31.2300", "121.4740", h));
        logIn(CITIZEN);
    }

    /** The seeded recycler takes the order and confirms it received; the citizen rates it. */
    protected void takeConfirmAndRate(BackendServer.Order order, String stars, String words) throws Exception {
        takeAndConfirm(order);
        // Runs as the citizen again after takeAndConfirm. grabUserId is the recycler the server
        // recorded when the order was taken.
        call(h -> AdjustMentAPI.sendAdjustMentAPI(token(), me(), order.grabUserId, stars, order.id, words, h));
    }

    /** The logged-in citizen places a quick order with a voice note (VOICE), open to every recycler. */
    protected BackendServer.Order bookWithVoice(String types, String content) throws Exception {
        File note = new File(app.getCacheDir(), "note.amr");
        // The note file holds VOICE, so tests can compare what the server stored against it byte
        // for byte.
        Files.write(note.toPath(), VOICE);
        call(h -> RecoverSSAPI.sendSSRecoveryInfo("", "1", token(), "31.2290", "121.4800", "上海市黄浦区西藏中路18号",
                types, "", note, content, h));
        return server.orders.get(server.orders.size() - 1);
    }

    /** Idles the main looper until the condition holds (server answers come on it). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of 100 ms of main-looper time each, about 100 s of looper time. The
        // 10 ms real sleep gives the server thread time to answer, so the wait ends after roughly
        // 10 s of real time.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checks the condition once more, so a condition that becomes true on the last idle still
        // passes.
        assertTrue("timed out", done.call());
    }

    /** Waits for the app to start an activity of the type and returns its intent. */
    protected Intent nextStarted(Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents of other types
            // started before the wanted one are dropped while searching.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Types the text into the screen's field. */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The shown TextView (or Button) under the root whose text is the given one, or null. */
    protected static TextView withText(View view, String text) {
        // isShown also needs every parent to be visible, so hidden copies of the same text are
        // skipped. The search is depth first, and the first match in child order wins.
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

    /** Waits for the app to start an activity of the type and builds that activity from the intent. */
    protected <T extends Activity> T openNext(Class<T> type) throws Exception {
        // Builds the screen from the intent the app really sent, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** Taps the notification of a push message naming the screen while the app is in the background; the intent RecoveryApp opens it with. */
    protected Intent pushOpens(Class<?> screen, String orderId) throws Exception {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes, the app looks to be in the background when the notification
        // is tapped.
        shadowOf(manager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        UMessage push = new UMessage();
        push.title = "新消息";
        push.text = "请查看";
        push.activity = screen.getName();
        push.extra.put("badge", "0");
        if (orderId != null) {
            push.extra.put("orderId", orderId);
        }
        // The app's own click handler decides which screen to open; its intent is then caught by
        // nextStarted.
        PushAgent.getInstance(app).clickNotification(push);
        return nextStarted(screen);
    }

    /** Taps the row of a list or grid (or pop-up list) that shows the text. */
    protected static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        // Climbs from the text to the row that is the direct child of the AdapterView, because
        // getPositionForView and performItemClick work on that row.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** Drags a finger over the list by dy pixels (positive: down), again while the list still scrolls that way. */
    protected static void pull(PullToRefreshBase<?> list, int dy) {
        // For a downward pull (dy > 0), keeps dragging while the list can still scroll toward its
        // top, at most 5 times. The final drag below then starts at the top edge, where it pulls
        // the refresh header.
        for (int n = 0; n < 5 && list.getRefreshableView().canScrollVertically(dy > 0 ? -1 : 1); n++) {
            drag(list, dy);
        }
        drag(list, dy);
    }

    private static void drag(View list, int dy) {
        long now = SystemClock.uptimeMillis();
        // The press starts at (100, 200). Ten moves follow 20 ms apart, then the release at 300
        // ms. For dy = 300 the moves go to y = 230, 260 … 500, and the release is at y = 500.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    /** Holds the record button for the given time while the microphone (the test) fills the recorder's file. */
    protected static void record(View button, long millis) throws Exception {
        long now = SystemClock.uptimeMillis();
        // The press comes first, so the recorder has chosen its file before the test writes VOICE
        // into it.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // SoundMeter's private file field is read by reflection, because the microphone data must
        // go where the recorder will look for it.
        Field file = SoundMeter.class.getDeclaredField("file");
        file.setAccessible(true);
        Files.write(((File) file.get(SoundMeter.getInstance())).toPath(), VOICE);
        // A real sleep, so code that measures elapsed time sees the hold last that long; the
        // release carries the matching event time now + millis.
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The text of the QR code the image view shows. */
    protected static String decodeQr(ImageView view) throws Exception {
        // Works only on a BitmapDrawable; the pixels are read row by row into one int array for
        // ZXing.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells ZXing the image holds only the code, unrotated, which matches a
        // generated QR bitmap.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Answers the screen's gallery pick with a small picture and its crop as the user makes it; returns the pick's request code. */
    protected int pickPicture(Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult pick = nextForResult(shadow);
        // The screen must start the pick first, and then the crop; each is checked before it is
        // answered.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = nextForResult(shadow);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropped file is written before the crop result is delivered, so the screen finds the
        // picture when it handles that result.
        try (FileOutputStream out = new FileOutputStream(FileUtil.croppedFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        return pick.requestCode;
    }

    private static ShadowActivity.IntentForResult nextForResult(ShadowActivity shadow) throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Once found, the short-circuit stops further polling, so no later started activity is
        // removed from the queue.
        waitFor(() -> next[0] != null || (next[0] = shadow.getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** How many listeners the app-wide location client (RecoveryApp's) holds; 0 before it is made. */
    protected static int locationListeners() throws Exception {
        LocationClient client = RecoveryApp.getInstance().getLocationClient();
        // Reads the private listeners list of the location client by reflection; a client that has
        // not been made counts as 0.
        Field listeners = LocationClient.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return client == null ? 0 : ((java.util.List<?>) listeners.get(client)).size();
    }

    /** The phone's clock shows the hour: its time zone is moved so that local time now is hour:xx (undone after the test). */
    protected static void atLocalHour(int hour) {
        // The offset is wrapped into −12..+11 hours; the double modulo keeps a negative remainder
        // from Java's % in range. Example: for hour 9 at 20:xx UTC, (9 − 20 + 12) = 1, 1 % 24 = 1,
        // (1 + 24) % 24 = 1, and 1 − 12 = −11, giving UTC−11, where it is 9:xx.
        int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12) % 24 + 24) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }
}

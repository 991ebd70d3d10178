/*
 * Robolectric tests for the booking screens of the user app. They cover door-to-door pickup with
 * categories, a time range, an address and a voice note; old-clothes pickup through its pop-up
 * pickers; the district picker; a collector's profile with paged reviews; and the order page's
 * share bridge. Tests feed synthetic touches to the range seek bar and the record button, draw the
 * root so views get positions, and idle the main looper so posted work runs. They then check
 * toasts, started intents and the orders the server stores.
 */
package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.dornedex.recycle.activity.BaseWebActivity;
import com.dornedex.recycle.activity.ClothesRecycleActivity;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.DistrictSelectorActivity;
import com.dornedex.recycle.activity.RecoverNewYYActivity;
import com.dornedex.recycle.activity.RecoverPersonDetail;
import com.dornedex.recycle.bean.RecycleTypeBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.DateUtils;
import com.dornedex.recycle.util.JsonUtil;
import com.lorlebex.recovery.api.ContentMainGetRecListApi;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.utils.record.SoundMeter;
import com.lorlebex.recovery.view.rangeseekbar.RangeSeekBar;
import com.widget.pulltofresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The booking jobs of the user app (issue 11), through their screens, against the backend stand-in. */
public class BookingJobsTest extends ServerTestBase {

    /**
     * Sends one event at (x, 5) in the view's own coordinates. An ACTION_UP with a negative x
     * lands left of the view, which is how a thumb is dragged toward the bar's start.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
    }

    /** Taps the home page's recycle-type cell with the name, as a user does on the first tab. */
    private void tapHomeType(String name) throws Exception {
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        View root = tabs.getWindow().getDecorView();
        waitFor(() -> withText(root, name) != null);
        tap(root, name);
    }

    /** U-J13: categories, tomorrow 08:00~10:30 (kept as the screen lays out again), the located address, a voice note; the order is kept with its file. */
    @Test
    public void bookDoorToDoorPickUp() throws Exception {
        logIn(CITIZEN);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);

        // Sets the address the location client reports; the form is expected to show it without
        // its leading country name.
        LocationClient.address = "中国上海市黄浦区南京东路1号";
        tapHomeType("塑料");
        Intent start = nextStarted(RecoverNewYYActivity.class);
        RecoverNewYYActivity yy = Robolectric.buildActivity(RecoverNewYYActivity.class, start).setup().get();
        View root = yy.getWindow().getDecorView();
        waitFor(() -> withText(root, "金属") != null);
        // The type tapped on the home page arrives already checked.
        assertTrue(((CheckBox) withText(root, "塑料")).isChecked());
        withText(root, "金属").performClick();
        EditText address = (EditText) yy.findViewById(R.id.yy_addr_editText);
        waitFor(() -> address.getText().toString().equals("上海市黄浦区南京东路1号"));

        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RangeSeekBar bar = (RangeSeekBar) yy.findViewById(R.id.my_rangeseek_bar);
        // Drawing lays out the seek bar so its thumbs have positions before they are touched.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        View right = bar.getChildAt(1);
        touch(right, MotionEvent.ACTION_DOWN, 0);
        // The release point in the thumb's coordinates equals bar.getWidth()/4 in the bar's, so
        // the right thumb ends at a quarter of the bar; the test expects 08:00~10:30.
        touch(right, MotionEvent.ACTION_UP, -right.getLeft() + bar.getWidth() / 4);
        shadowOf(Looper.getMainLooper()).idle();

        // The record button is held about 2600 ms, long enough for the note to be kept and the
        // play bar to show.
        record(yy.findViewById(R.id.yy_recovery_recode_btn), 2600);
        assertEquals(View.VISIBLE, yy.findViewById(R.id.ll_play_v).getVisibility());
        // Every media source is reported as 1000 ms long. Delete is disabled while the note plays
        // and enabled once the two idled seconds cover its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        yy.findViewById(R.id.play_bo_record_ss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(yy.findViewById(R.id.delete_play).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(yy.findViewById(R.id.delete_play).isClickable());

        yy.findViewById(R.id.yy_recovery_recodes).performClick();
        // The call entry starts a dial intent; CALL_PHONE was granted above.
        assertEquals("tel:4000-000-000", shadowOf(yy).getNextStartedActivity().getDataString());
        assertTrue(((TextView) yy.findViewById(R.id.ic_tv_time)).getText().toString().endsWith(" 08:00~10:30"));
        yy.findViewById(R.id.yy_recovery_sure).performClick();
        waitFor(() -> yy.isFinishing());
        assertEquals("预约成功，请等待回收员上门", ShadowToast.getTextOfLatestToast());
        BackendServer.Order order = server.orders.get(0);
        assertTrue(order.matTypeName, order.matTypeName.contains("塑料") && order.matTypeName.contains("金属"));
        // The screen shows the range with ~, and the order stores it with -.
        assertEquals(DateUtils.getTomorrow() + " 08:00-10:30", order.apmTime);
        assertEquals("上海市黄浦区南京东路1号", order.address);
        // The voice file is uploaded and stored under the order's id.
        assertEquals("/upload/record/" + order.id + ".amr", order.recordingPath);
        assertEquals("23.141442", order.latitude);
        // The static hasOrder flag set by a booking is what later taps check before opening a
        // form.
        assertTrue(BaseActivity.hasOrder);

    }

    /** U-J13 gates and checks: a guest is asked to log in, an open order blocks a new one; date and category are needed; the server refuses a lost session. */
    @Test
    public void bookingGatesAndChecks() throws Exception {
        UserInfoBean.clear();
        tapHomeType("塑料");
        // Without a user, the tap opens DialogActivity with "no"; with hasOrder set, it shows
        // "hasOrder". The flag is reset so the form below can be built.
        assertEquals("no", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
        logIn(CITIZEN);
        BaseActivity.hasOrder = true;
        tapHomeType("塑料");
        assertEquals("hasOrder", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
        BaseActivity.hasOrder = false;

        Intent start = new Intent(app, RecoverNewYYActivity.class).putExtra("userId", "");
        RecoverNewYYActivity yy = Robolectric.buildActivity(RecoverNewYYActivity.class, start).setup().get();
        View root = yy.getWindow().getDecorView();
        waitFor(() -> withText(root, "废纸") != null);
        View sure = yy.findViewById(R.id.yy_recovery_sure);
        sure.performClick();
        // Checks run in a fixed order: the date first, then the category.
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        sure.performClick();
        assertEquals(yy.getString(R.string.cat_ss_not_null), ShadowToast.getTextOfLatestToast());
        withText(root, "废纸").performClick();
        ((EditText) yy.findViewById(R.id.yy_addr_editText)).setText("南京东路1号");
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Emptying the server token makes the submit fail with the session-lost toast; no order is
        // stored and the form stays open.
        server.userByPhone(CITIZEN).tokenId = "";
        sure.performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders.isEmpty());
        assertFalse(yy.isFinishing());
    }

    /** Clicks the view of the shown pop-up window whose text is the given one. */
    private void tapInPopup(String text) throws Exception {
        // Waits for the latest pop-up to contain the text. ListView rows go through tap so the
        // list's item click fires; other views are clicked directly. Idling then runs what the
        // click posted.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null
                && withText(shadowOf(app).getLatestPopupWindow().getContentView(), text) != null);
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        if (withText(content, text).getParent() instanceof ListView) {
            tap(content, text);
        } else {
            withText(content, text).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** U-J14, U-J42: old clothes booked with weight, date and the district picker; the returned page opens in the web screen. */
    @Test
    public void bookOldClothesPickUp() throws Exception {
        logIn(CITIZEN);
        tapHomeType("旧衣物");
        ClothesRecycleActivity clothes = openNext(ClothesRecycleActivity.class);
        clothes.findViewById(R.id.clothes_recycle_shoes_cb).performClick();
        clothes.findViewById(R.id.clothes_recycle_weight_et).performClick();
        // Confirming the weight pop-up unchanged keeps its first choice, which the order carries
        // below.
        tapInPopup("确定");
        ((EditText) clothes.findViewById(R.id.clothes_recycle_name_et)).setText("李阿姨");
        ((EditText) clothes.findViewById(R.id.clothes_recycle_phone_et)).setText("13912345678");
        clothes.findViewById(R.id.clothes_recycle_time_et).performClick();
        // Confirming the date pop-up unchanged gives tomorrow, stored without a time range.
        tapInPopup("确定");
        clothes.findViewById(R.id.clothes_recycle_district_et).performClick();
        tapInPopup("广东省");
        tapInPopup("广州市");
        tapInPopup("天河区");
        TextView district = (TextView) clothes.findViewById(R.id.clothes_recycle_district_et);
        // The three picks are joined into one string with no separators.
        assertEquals("广东省广州市天河区", district.getText().toString());
        ((EditText) clothes.findViewById(R.id.clothes_recycle_address_et)).setText("体育西路1号");
        clothes.findViewById(R.id.clothes_recycle_commit_btn).performClick();
        Intent page = nextStarted(BaseWebActivity.class);
        BackendServer.Order order = server.orders.get(0);
        // Commit opens the order's page in the web screen, its url built from the base url, the
        // path and the new order id.
        assertEquals(server.getBaseUrl() + "/mobile/orderForm/page/" + order.id, page.getStringExtra("url"));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(order.matTypeName, order.matTypeName.contains("衣服") && order.matTypeName.contains("鞋子"));
        assertEquals("5公斤以下", order.weight);
        assertEquals(DateUtils.getTomorrow(), order.apmTime);
        assertEquals("广东省广州市天河区体育西路1号", order.address);
        assertEquals("13912345678", order.phone);
        assertTrue(clothes.isFinishing());
        assertTrue(BaseActivity.hasOrder);
    }

    /** U-J14 checks: each missing field is named in turn, a wrong phone is refused, and so is a lost session. */
    @Test
    public void oldClothesChecks() throws Exception {
        logIn(CITIZEN);
        ClothesRecycleActivity clothes = Robolectric.buildActivity(ClothesRecycleActivity.class).setup().get();
        View commit = clothes.findViewById(R.id.clothes_recycle_commit_btn);
        commit.performClick();
        // The checks run weight, name, phone format, category, date, district, and last the house
        // number, each named by its own toast.
        assertEquals("请选择回收重量", ShadowToast.getTextOfLatestToast());
        clothes.findViewById(R.id.clothes_recycle_weight_et).performClick();
        tapInPopup("确定");
        commit.performClick();
        assertEquals("请输入姓名/企业", ShadowToast.getTextOfLatestToast());
        ((EditText) clothes.findViewById(R.id.clothes_recycle_name_et)).setText("李阿姨");
        ((EditText) clothes.findViewById(R.id.clothes_recycle_phone_et)).setText("12345");
        commit.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) clothes.findViewById(R.id.clothes_recycle_phone_et)).setText("13912345678");
        clothes.findViewById(R.id.clothes_recycle_shirt_cb).performClick();
        commit.performClick();
        // After the shirt box is clicked the category check fails; after the hats box is clicked
        // it passes, so the date check comes next.
        assertEquals("请选择回收品类", ShadowToast.getTextOfLatestToast());
        clothes.findViewById(R.id.clothes_recycle_hats_cb).performClick();
        commit.performClick();
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
        clothes.findViewById(R.id.clothes_recycle_time_et).performClick();
        tapInPopup("确定");
        ((TextView) clothes.findViewById(R.id.clothes_recycle_district_et)).setText("");
        commit.performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        ((TextView) clothes.findViewById(R.id.clothes_recycle_district_et)).setText("上海市黄浦区");
        commit.performClick();
        assertEquals("请填写详尽门牌号", ShadowToast.getTextOfLatestToast());
        ((EditText) clothes.findViewById(R.id.clothes_recycle_address_et)).setText("南京东路1号");
        server.userByPhone(CITIZEN).tokenId = "";
        commit.performClick();
        // A lost session finishes the screen without storing an order.
        waitFor(() -> clothes.isFinishing());
        assertTrue(server.orders.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录已失效"));
    }

    /** U-J42: the province, city and district lists (opened by a push); the first city is taken at once; the district chosen is the result. */
    @Test
    public void pickDistrict() throws Exception {
        // The picker is opened with the intent pushOpens builds for it.
        final DistrictSelectorActivity picker = Robolectric.buildActivity(DistrictSelectorActivity.class, pushOpens(DistrictSelectorActivity.class, null)).setup().get();
        View root = picker.getWindow().getDecorView();
        waitFor(() -> withText(root, "广东省") != null);
        tap(root, "广东省");
        waitFor(() -> withText(root, "天河区") != null);
        // After a province tap, the districts of its first city show with no city tap, and the
        // other cities are still listed.
        assertNotNull(withText(root, "深圳市"));
        tap(root, "天河区");
        assertTrue(picker.isFinishing());
        // The result's zoneName joins province, city and district.
        assertEquals("广东省广州市天河区", shadowOf(picker).getResultIntent().getStringExtra("zoneName"));
    }

    /** U-J41: a collector (as the nearby-recycler list gives him) with his reviews; booking with him (at the saved address) sends his id with the order; an open order blocks it. */
    @Test
    public void collectorProfileAndBookWithHim() throws Exception {
        BackendServer.User recycler = server.userByPhone(RECYCLER);
        // Seeds a finished order of the citizen with this collector, carrying review text, so the
        // profile has one review to show.
        BackendServer.Order reviewed = new BackendServer.Order();
        reviewed.id = "800";
        reviewed.userId = server.userByPhone(CITIZEN).id;
        reviewed.grabUserId = recycler.id;
        reviewed.state = "4";
        reviewed.appraiseState = "2";
        reviewed.value = "4";
        reviewed.appraisalContent = "准时上门，很专业";
        reviewed.appraisalTime = "2026-12-01 10:00:00";
        server.orders.add(reviewed);
        logIn(CITIZEN);
        // Fetches the nearby list the way the app does and takes its first entry, so the profile
        // gets the same bean the list would pass to it.
        String near = call(h -> ContentMainGetRecListApi.getRecoverListNearBy(token(), 121.4737, 31.2304, "3", h));
        RecoverManBean man = JsonUtil.jsonArray2List(near, RecoverManBean.class).get(0);
        Intent start = new Intent(app, RecoverPersonDetail.class).putExtra("info", man);
        RecoverPersonDetail profile = Robolectric.buildActivity(RecoverPersonDetail.class, start).setup().get();
        View root = profile.getWindow().getDecorView();
        waitFor(() -> withText(root, "准时上门，很专业") != null);
        assertNotNull(withText(root, "张师傅"));

        profile.findViewById(R.id.reco_person_ss_btn_detail).performClick();
        Intent book = shadowOf(profile).getNextStartedActivity();
        // Booking from the profile passes the collector's id to the form.
        assertEquals(recycler.id, book.getStringExtra("userId"));
        RecoverNewYYActivity yy = Robolectric.buildActivity(RecoverNewYYActivity.class, book).setup().get();
        View form = yy.getWindow().getDecorView();
        waitFor(() -> withText(form, "家电") != null);
        withText(form, "家电").performClick();
        yy.findViewById(R.id.radioGroupButton_yy_next_tomorrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.draw(new Canvas(Bitmap.createBitmap(form.getWidth(), form.getHeight(), Bitmap.Config.ARGB_8888)));
        // This button fills in the saved address; the order must carry that address and its
        // latitude.
        yy.findViewById(R.id.yy_addr_right_bg).performClick();
        yy.findViewById(R.id.yy_recovery_sure).performClick();
        waitFor(() -> yy.isFinishing());
        // Index 1, because the seeded review order sits at index 0.
        BackendServer.Order order = server.orders.get(1);
        assertEquals(recycler.id, order.targetUserId);
        assertEquals("家电", order.matTypeName);
        assertEquals("上海市黄浦区西藏中路18号", order.address);
        assertEquals("31.2290", order.latitude);

        profile.findViewById(R.id.reco_person_ss_btn_detail).performClick();
        // The first booking set hasOrder, so a second one is blocked.
        assertEquals("hasOrder", shadowOf(profile).getNextStartedActivity().getStringExtra("msg_content"));
    }

    /** U-J42: the order page's script asks to share: the panel opens from the main thread; a share picture that comes after the page is closed shares nothing. */
    @Test
    public void orderPageSharesOnlyFromTheMainThreadAndWhileOpen() throws Exception {
        String url = server.getBaseUrl() + "/mobile/v2/page/act1";
        BaseWebActivity page = Robolectric.buildActivity(BaseWebActivity.class, new Intent(app, BaseWebActivity.class).putExtra("url", url)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.base_webview);
        BaseWebActivity.JsBridge bridge = (BaseWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("androidObj");
        // Calls the bridge from a plain thread, as page script does. Right after join no pop-up
        // exists yet, and one appears once the main looper runs, so the panel opens on the main
        // thread.
        Thread script = new Thread(() -> bridge.showShareView("{\"url\":\"" + url + "\",\"title\":\"预约成功\"}"));
        script.start();
        script.join();
        assertNull(shadowOf(app).getLatestPopupWindow());
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);

        BaseWebActivity closed = Robolectric.buildActivity(BaseWebActivity.class, new Intent(app, BaseWebActivity.class)
                .putExtra("url", url).putExtra("imgUrl", "/images/act_clothes.png")).setup().get();
        WebView closedWeb = (WebView) closed.findViewById(R.id.base_webview);
        // Delivers a page title as the WebView would.
        shadowOf(closedWeb).getWebChromeClient().onReceivedTitle(closedWeb, "旧衣捐赠送温暖");
        PopupWindow first = shadowOf(app).getLatestPopupWindow();
        closed.findViewById(R.id.head_right_ll).performClick();
        closed.findViewById(R.id.head_come_back_ll).performClick();
        // The share button is pressed and the page closed at once; then 30 rounds of 100 ms give
        // the picture three seconds to arrive.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest pop-up is still the one recorded before the share, so the late picture opened
        // nothing.
        assertSame(first, shadowOf(app).getLatestPopupWindow());
    }

    /** U-J13: booked for today at noon, the start cannot be slid back before the current time, also after the screen measures again. */
    @Test
    public void todayStartsNoEarlierThanNow() throws Exception {
        logIn(CITIZEN);
        // Sets local time to noon. The finally block resets the static RecoveryApp.todaySelected
        // so it cannot leak into other tests.
        atLocalHour(12);
        try {
            RecoverNewYYActivity yy = Robolectric.buildActivity(RecoverNewYYActivity.class,
                    new Intent(app, RecoverNewYYActivity.class).putExtra("userId", "")).setup().get();
            View root = yy.getWindow().getDecorView();
            yy.findViewById(R.id.radioGroupButton_yy_today).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            RangeSeekBar bar = (RangeSeekBar) yy.findViewById(R.id.my_rangeseek_bar);
            // Forces a new measure pass; the start must stay after the current time through it.
            bar.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
            TextView time = (TextView) yy.findViewById(R.id.ic_tv_time);
            String picked = time.getText().toString();
            // At noon the range must not start at 08:00.
            assertFalse(picked, picked.contains(" 08:00~"));
            View left = bar.getChildAt(0);
            touch(left, MotionEvent.ACTION_DOWN, 0);
            // Dragging the left thumb to the bar's start must leave the shown time as it was.
            touch(left, MotionEvent.ACTION_UP, -left.getLeft());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(picked, time.getText().toString());
        } finally {
            RecoveryApp.todaySelected = false;
        }
    }

    /** U-J13: the type picked on the home page is ticked also in the last, partial row; pressing again right after a too short note records one that is sent. */
    @Test
    public void lastRowTypeAndNoteRightAfterShortPress() throws Exception {
        logIn(CITIZEN);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecycleTypeBean type = new RecycleTypeBean();
        type.setType("1");
        type.setParamObj("{\"id\":\"7\"}");
        // The bean names the type by the id in its paramObj. The test expects the matching box,
        // which sits in the grid's last, partial row, to be checked.
        Intent start = new Intent(app, RecoverNewYYActivity.class).putExtra("userId", "").putExtra("RecycleTypeBean", type);
        RecoverNewYYActivity yy = Robolectric.buildActivity(RecoverNewYYActivity.class, start).setup().get();
        View root = yy.getWindow().getDecorView();
        waitFor(() -> withText(root, "电子产品") != null);
        assertTrue(((CheckBox) withText(root, "电子产品")).isChecked());

        View button = yy.findViewById(R.id.yy_recovery_recode_btn);
        touch(button, MotionEvent.ACTION_DOWN, 5);
        touch(button, MotionEvent.ACTION_UP, 5);
        // A press released at once is refused as too short.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_DOWN, 5);
        // Writes the VOICE bytes into SoundMeter's private file through reflection, so the note
        // being recorded has content.
        Field file = SoundMeter.class.getDeclaredField("file");
        file.setAccessible(true);
        Files.write(((File) file.get(SoundMeter.getInstance())).toPath(), VOICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The press is held 2600 ms of real time on top of one second of looper time before it is
        // released.
        Thread.sleep(2600);
        touch(button, MotionEvent.ACTION_UP, 5);
        shadowOf(Looper.getMainLooper()).idle();

        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        ((EditText) yy.findViewById(R.id.yy_addr_editText)).setText("南京东路1号");
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        yy.findViewById(R.id.yy_recovery_sure).performClick();
        waitFor(() -> yy.isFinishing());
        BackendServer.Order order = server.orders.get(0);
        assertEquals("电子产品", order.matTypeName);
        // The note recorded right after the short press is uploaded with the order.
        assertEquals("/upload/record/" + order.id + ".amr", order.recordingPath);
    }

    /** U-J41: two collector profiles open at once page their own reviews; a collector not yet rated shows his reviews and is booked by his id. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void collectorProfilesPageTheirOwnReviews() throws Exception {
        BackendServer.User recycler = server.userByPhone(RECYCLER);
        for (int i = 1; i <= 4; i++) {
            BackendServer.Order reviewed = new BackendServer.Order();
            reviewed.id = String.valueOf(800 + i);
            reviewed.userId = server.userByPhone(CITIZEN).id;
            reviewed.grabUserId = recycler.id;
            reviewed.state = "4";
            reviewed.appraiseState = "2";
            reviewed.value = "4";
            reviewed.appraisalContent = "评价" + i;
            reviewed.appraisalTime = "2026-12-0" + i + " 10:00:00";
            server.orders.add(reviewed);
        }
        logIn(CITIZEN);
        String near = call(h -> ContentMainGetRecListApi.getRecoverListNearBy(token(), 121.4737, 31.2304, "3", h));
        // Removes the evaluate field from the reply, so the collector arrives with no rating, the
        // case being tested.
        RecoverManBean man = JsonUtil.jsonArray2List(near.replaceAll(",\"evaluate\":\"\\d\"", ""), RecoverManBean.class).get(0);
        assertNull(man.getEvaluate());
        Intent start = new Intent(app, RecoverPersonDetail.class).putExtra("info", man);
        RecoverPersonDetail first = Robolectric.buildActivity(RecoverPersonDetail.class, start).setup().get();
        PullToRefreshListView reviews = (PullToRefreshListView) first.findViewById(R.id.person_list_pull_to_refresh_listview);
        // The list counts one row besides the reviews, and the first page holds three of the four.
        waitFor(() -> reviews.getRefreshableView().getCount() == 1 + 3);
        RecoverPersonDetail second = Robolectric.buildActivity(RecoverPersonDetail.class, start).setup().get();
        // A second profile opened on the same collector loads its reviews on its own.
        waitFor(() -> withText(second.getWindow().getDecorView(), "评价4") != null);

        // Pulling up by 300 on the first profile loads its next page, bringing it to all four
        // reviews.
        pull(reviews, -300);
        waitFor(() -> reviews.getRefreshableView().getCount() == 1 + 4);
        first.findViewById(R.id.reco_person_ss_btn_detail).performClick();
        // A collector without a rating is still booked by his id.
        assertEquals(recycler.id, shadowOf(first).getNextStartedActivity().getStringExtra("userId"));
    }
}

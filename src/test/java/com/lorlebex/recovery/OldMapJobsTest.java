/*
 * Drives the recycling map tab, recycler profiles and the quick and scheduled order screens
 * through Robolectric, against the test backend of ServerTestBase, whose users and orders the
 * tests edit directly and then check. Every test starts from a fixed device position placed in
 * LocationClient's static fields and from no shared BaiduMap, so map() returns null until the
 * opened tab creates one. openMapTab is the common entry. openProfile, openScheduledOrder and
 * openQuickOrder build on it and hand back a screen only after its data has loaded. recorderHeld
 * reads the SoundMeter singleton through reflection to tell whether the microphone is taken.
 */
package com.lorlebex.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.DateUtils;
import com.lorlebex.recovery.api.ChangeBanSateAPI;
import com.lorlebex.recovery.api.GetLocalImageApi;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.activity.RecoverPersonDetail;
import com.lorlebex.recovery.ui.activity.RecoverYYActivity;
import com.lorlebex.recovery.ui.activity.TestRecoverSSActivity;
import com.lorlebex.recovery.utils.record.SoundMeter;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.view.BigRatBarView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.widget.pulltofresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The older map of nearby recyclers (回收 tab) and a recycler's profile, against the backend stand-in. */
public class OldMapJobsTest extends ServerTestBase {
    private static final String ADDRESS = "上海市黄浦区人民大道120号";

    /**
     * Runs before each test. The coordinates and address are static fields that every screen
     * reads. Clearing the application's BaiduMap makes each test wait for the map its own tab
     * creates, not one left over from an earlier test.
     */
    @Before
    public void standNearTheRecycler() {
        LocationClient.latitude = 31.2300;
        LocationClient.longitude = 121.4740;
        LocationClient.address = ADDRESS;
        RecoveryApplication.getInstance().setmBaiduMap(null);
    }

    /**
     * Builds the main tab host (setup() creates, starts and resumes it), switches the
     * FragmentTabHost to tab index 1, the map, and idles the main looper so the fragment
     * transaction and the work it posts have run before the caller looks up views.
     */
    private MainTabHostActivity openMapTab() throws Exception {
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((FragmentTabHost) tabs.findViewById(R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    /**
     * Returns the map that the map tab registers on the application. It is null until that
     * happens, which is why every wait checks for null before calling into it.
     */
    private static BaiduMap map() {
        return RecoveryApplication.getInstance().getmBaiduMap();
    }

    /** R-J08: the recyclers on duty near the position show as markers; a tap opens the profile. */
    @Test
    public void nearbyRecyclersShowOnTheMap() throws Exception {
        // Only the one recycler on duty is near the fixed position, so exactly one marker is
        // expected.
        logIn(CITIZEN);
        MainTabHostActivity tabs = openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        Marker marker = map().getVisibleMarkers().get(0);
        // The marker's extra info carries the RecoverManBean under "info"; clickMarker returning
        // true shows the tap was handled by opening the profile with that same bean.
        RecoverManBean man = (RecoverManBean) marker.getExtraInfo().getSerializable("info");
        assertEquals("张师傅", man.getNickName());
        assertTrue(map().clickMarker(marker));
        // The recycler is identified by the phone in the bean passed to the profile, not by the
        // display name.
        Intent profile = nextStarted(RecoverPersonDetail.class);
        assertEquals(RECYCLER, ((RecoverManBean) profile.getSerializableExtra("info")).getPhone());
    }

    /** R-J09: a type tab replaces the recyclers by that type's points and opens the nearest one's window. */
    @Test
    public void pointsOfOneTypeShowOnTheMap() throws Exception {
        // Runs without logIn, so the map and its type tabs must load with no session.
        MainTabHostActivity tabs = openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        // The type tabs come from the backend, so the tab is looked up only once its text exists.
        // Clicking it swaps the single recycler marker for the two points of that type.
        waitFor(() -> withText(tabs.findViewById(R.id.map_title_ll_two), "有害垃圾点") != null);
        withText(tabs.findViewById(R.id.map_title_ll_two), "有害垃圾点").performClick();
        waitFor(() -> map().getVisibleMarkers().size() == 2);
        for (Marker marker : map().getVisibleMarkers()) {
            // Every marker after the switch carries flage "1", so no recycler marker is left on
            // the map.
            assertEquals("1", marker.getExtraInfo().getString("flage"));
        }
        // The info window inside the map view already shows the first point's name without a tap;
        // clicking the marker at index 1 moves the window to the second point's name.
        assertNotNull(withText(tabs.findViewById(R.id.bmapView), "废电池回收箱"));
        map().clickMarker(map().getVisibleMarkers().get(1));
        assertNotNull(withText(tabs.findViewById(R.id.bmapView), "废灯管回收箱"));
    }

    /** R-J10: the head button shows the list of recyclers; pull down asks again; a row opens the profile; the map shows who is on duty. */
    @Test
    public void listOfRecyclersRefreshesAndOpensAProfile() throws Exception {
        // Turns the citizen's user into a second recycler on duty (userType "1", workStatus "1"),
        // so the map shows two markers and the list two rows. The object is kept so that later
        // steps can take him off duty directly on the server.
        BackendServer.User second = server.userByPhone(CITIZEN);
        second.userType = "1";
        second.workStatus = "1";
        MainTabHostActivity tabs = openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 2);
        // imgbtn_san toggles between map and list; the header title confirms that the list is the
        // view now showing.
        tabs.findViewById(R.id.imgbtn_san).performClick();
        PullToRefreshListView list = (PullToRefreshListView) tabs.findViewById(R.id.mans_pull_to_refresh_listview);
        waitFor(() -> withText(list, "张师傅") != null && withText(list, "李阿姨") != null);
        assertNotNull(withText(tabs.findViewById(R.id.head_view_title), tabs.getString(R.string.rec_list_mans)));
        ListView rows = list.getRefreshableView();
        // Position 1, not 0, because the pull-to-refresh list keeps its header at position 0; the
        // first data row is the first recycler.
        rows.performItemClick(null, 1, 1);
        assertEquals("张师傅", ((RecoverManBean) nextStarted(RecoverPersonDetail.class).getSerializableExtra("info")).getNickName());

        // The recycler goes off duty (state "2") through the API. A pull down of 300 px refreshes
        // the list, which must drop him and keep the second recycler.
        logIn(RECYCLER);
        call(h -> ChangeBanSateAPI.changeBanSate(token(), me(), "2", h));
        pull(list, 300);
        waitFor(() -> withText(list, "张师傅") == null);
        tap(list, "李阿姨");
        assertEquals("李阿姨", ((RecoverManBean) nextStarted(RecoverPersonDetail.class).getSerializableExtra("info")).getNickName());

        // Setting workStatus on the server object takes the second recycler off duty without any
        // request. After the next refresh, only the list's empty-state row is left.
        second.workStatus = "2";
        pull(list, 300);
        waitFor(() -> withText(list, "暂无数据") != null);
        assertNull(withText(list, "李阿姨"));
        // Back on the map, both markers must be gone as well.
        tabs.findViewById(R.id.imgbtn_san).performClick();
        waitFor(() -> map().getVisibleMarkers().isEmpty());
        // The real one-second sleep followed by a drained looper checks that the map stays empty,
        // so a late update that brought markers back would fail the assertion.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map().getVisibleMarkers().isEmpty());
        // Back to the list: the recycler is put on duty again with "1" and the list refreshed.
        // Then the map is shown, where exactly his marker returns.
        tabs.findViewById(R.id.imgbtn_san).performClick();
        call(h -> ChangeBanSateAPI.changeBanSate(token(), me(), "1", h));
        pull(list, 300);
        waitFor(() -> withText(list, "张师傅") != null);
        tabs.findViewById(R.id.imgbtn_san).performClick();
        waitFor(() -> map().getVisibleMarkers().size() == 1);
        assertEquals("张师傅", ((RecoverManBean) map().getVisibleMarkers().get(0).getExtraInfo().getSerializable("info")).getNickName());
    }

    /** The profile screen as a tap on the recycler's marker opens it. */
    private RecoverPersonDetail openProfile() throws Exception {
        openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        map().clickMarker(map().getVisibleMarkers().get(0));
        return openNext(RecoverPersonDetail.class);
    }

    /** R-J11: the profile shows the recycler, his average rating and the appraisals he received. */
    @Test
    public void recyclerProfileShowsRatings() throws Exception {
        // Two orders rated 5 and 3 give the average (5 + 3) / 2 = 4 that the big rating bar must
        // show. Both appraisal texts must also appear once they have loaded.
        logIn(CITIZEN);
        BackendServer.Order first = book();
        BackendServer.Order second = book();
        takeConfirmAndRate(first, "5", "准时上门");
        takeConfirmAndRate(second, "3", "称重很快");
        RecoverPersonDetail profile = openProfile();
        View root = profile.getWindow().getDecorView();
        assertNotNull(withText(root, "张师傅"));
        assertNotNull(withText(root, RECYCLER));
        waitFor(() -> withText(root, "称重很快") != null && withText(root, "准时上门") != null);
        assertEquals(4, ((BigRatBarView) profile.findViewById(R.id.person_detail_mans_room_ratingbar)).getCurrentBar());
        // Once the avatar's view is gone, the image loader reports its failure with no view; nothing is retried.
        ImageLoadingListener avatar = ReflectionHelpers.getStaticField(GetLocalImageApi.class, "animateFirstListener");
        avatar.onLoadingFailed("/upload/head/default.png", null, new FailReason(FailReason.FailType.IO_ERROR, null));
    }

    /** R-J12: from the profile, a quick order with a voice note goes to that recycler. */
    @Test
    public void quickOrderWithVoiceNoteGoesToTheRecycler() throws Exception {
        // Opened from the profile, the quick order carries flage "1", the form that names that
        // recycler as its target. The test builds the screen from that started intent.
        logIn(CITIZEN);
        RecoverPersonDetail profile = openProfile();
        profile.findViewById(R.id.reco_person_ss_btn_detail).performClick();
        Intent intent = nextStarted(TestRecoverSSActivity.class);
        assertEquals("1", intent.getStringExtra("flage"));
        TestRecoverSSActivity ss = Robolectric.buildActivity(TestRecoverSSActivity.class, intent).setup().get();
        View root = ss.getWindow().getDecorView();
        EditText address = (EditText) ss.findViewById(R.id.ss_addr_tv);
        // Waits both for the categories from the backend and for the address the screen fills in
        // from LocationClient.
        waitFor(() -> withText(root, "废纸") != null && address.getText().length() > 0);
        assertEquals(ADDRESS, address.getText().toString());
        // The two category taps are sent in tap order as one comma-joined name list.
        withText(root, "废纸").performClick();
        withText(root, "金属").performClick();
        ((EditText) ss.findViewById(R.id.ss_ml_editText)).setText("两箱旧书");
        // A 2600 ms press is long enough for the note to be kept, which makes the play row
        // visible; the 300 ms press in the next test is dropped.
        record(ss.findViewById(R.id.ss_recovery_recode), 2600);
        assertEquals(View.VISIBLE, ss.findViewById(R.id.ll_play_v).getVisibility());
        ss.findViewById(R.id.ss_recovery_send).performClick();
        waitFor(ss::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        // orderType "1" is the quick order, and targetUserId "1" is the recycler's id in the
        // backend, so the order is addressed to him.
        BackendServer.Order order = server.orders.get(0);
        assertEquals("1", order.orderType);
        assertEquals("1", order.targetUserId);
        assertEquals("废纸,金属", order.matTypeName);
        assertEquals("两箱旧书", order.content);
        assertFalse(order.recordingPath.isEmpty());
    }

    /** R-J12 checks: a short recording is dropped; no address, no category: nothing is sent; 默认地址 fills the profile's address. */
    @Test
    public void quickOrderChecksRecordingAddressAndCategory() throws Exception {
        // Opened from the map tab's button, the quick order carries flage "0" and names no target.
        logIn(CITIZEN);
        MainTabHostActivity tabs = openMapTab();
        tabs.findViewById(R.id.ss_recovery_main_btn).performClick();
        Intent intent = nextStarted(TestRecoverSSActivity.class);
        assertEquals("0", intent.getStringExtra("flage"));
        TestRecoverSSActivity ss = Robolectric.buildActivity(TestRecoverSSActivity.class, intent).setup().get();
        View root = ss.getWindow().getDecorView();
        waitFor(() -> withText(root, "废纸") != null);
        // A 300 ms recording is refused with a toast, and the play row stays invisible.
        record(ss.findViewById(R.id.ss_recovery_recode), 300);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, ss.findViewById(R.id.ll_play_v).getVisibility());
        ((EditText) ss.findViewById(R.id.ss_addr_tv)).setText("");
        ss.findViewById(R.id.ss_recovery_send).performClick();
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
        // ss_right_bg opens the default-address dialog; confirming it copies the user's saved
        // address from the backend into the field.
        ss.findViewById(R.id.ss_right_bg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shangban_sure_tv).performClick();
        assertEquals(server.userByPhone(CITIZEN).address, ((EditText) ss.findViewById(R.id.ss_addr_tv)).getText().toString());
        // Now only the category is missing, so send fails on that check. Idling one second lets
        // any posted send run; still no order exists and the screen stays open.
        ss.findViewById(R.id.ss_recovery_send).performClick();
        assertEquals("请选择回收品类", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.orders.isEmpty());
        assertFalse(ss.isFinishing());
    }

    /** R-J13: a scheduled order for tomorrow 12:00 is booked; time, date and category are checked first. */
    @Test
    public void scheduledOrderIsBooked() throws Exception {
        // The sure button checks time, then date, then category, showing one message per press.
        // Each step fills in the missing piece so the next check is reached, and no order may be
        // created until all three are set.
        logIn(CITIZEN);
        RecoverYYActivity yy = openScheduledOrder();
        View root = yy.getWindow().getDecorView();
        View sure = yy.findViewById(R.id.yy_recovery_sure);
        sure.performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        yy.findViewById(R.id.radioGroupButton_yy_tomorrow_t_time).performClick();
        sure.performClick();
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        sure.performClick();
        assertEquals("请选择回收品类", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.isEmpty());
        withText(root, "塑料").performClick();
        sure.performClick();
        waitFor(yy::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        BackendServer.Order order = server.orders.get(0);
        // orderType "2" marks a scheduled order. The tomorrow_t_time slot with the tomorrow date
        // gives apmTime as tomorrow's date plus " 12", and the located address is sent unchanged.
        assertEquals("2", order.orderType);
        assertEquals("塑料", order.matTypeName);
        assertEquals(DateUtils.getTomorrow() + " 12", order.apmTime);
        assertEquals(ADDRESS, order.address);
    }

    /** R-J13: a refused booking keeps the screen open; the saved address goes with its own coordinates after a new fix. */
    @Test
    public void scheduledOrderKeepsTheSavedAddressAndReportsARefusal() throws Exception {
        // yy_addr_right_bg fills in the saved address. The position then moves and 11 s of looper
        // time pass, so any relocation would see the new coordinates; the order must still carry
        // the saved address's own latitude and longitude.
        logIn(CITIZEN);
        RecoverYYActivity yy = openScheduledOrder();
        View root = yy.getWindow().getDecorView();
        EditText address = (EditText) yy.findViewById(R.id.yy_addr_editText);
        BackendServer.User me = server.userByPhone(CITIZEN);
        yy.findViewById(R.id.yy_addr_right_bg).performClick();
        assertEquals(me.address, address.getText().toString());
        LocationClient.latitude = 31.1000;
        LocationClient.longitude = 121.5000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        yy.findViewById(R.id.radioGroupButton_yy_tomorrow_t_time).performClick();
        withText(root, "塑料").performClick();
        // An empty token makes the backend refuse the request as an expired login. The screen must
        // report this and stay open, and the retry with the real token must then succeed.
        me.tokenId = "";
        yy.findViewById(R.id.yy_recovery_sure).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(yy.isFinishing());
        me.tokenId = token();
        yy.findViewById(R.id.yy_recovery_sure).performClick();
        waitFor(yy::isFinishing);
        BackendServer.Order order = server.orders.get(0);
        assertEquals(me.address, order.address);
        assertEquals(me.latitude, order.latitude);
        assertEquals(me.longitude, order.longitude);
    }

    /** R-J13: today at 12:xx the 08:00 slot is gone, at 18:xx the 08:00 and 12:00 slots. */
    @Test
    public void todaysPassedSlotsAreHidden() throws Exception {
        // atLocalHour fixes the clock hour the screen reads. At 12 the 08:00 slot is hidden and
        // 12:00 stays; at 18 both are hidden and the 18:00 slot shows.
        atLocalHour(12);
        logIn(CITIZEN);
        RecoverYYActivity yy = openScheduledOrder();
        yy.findViewById(R.id.radioGroupButton_yy_today).performClick();
        assertFalse(yy.findViewById(R.id.radioGroupButton_yy_nine_time).isShown());
        assertTrue(yy.findViewById(R.id.radioGroupButton_yy_tomorrow_t_time).isShown());
        atLocalHour(18);
        // Switching to tomorrow and back to today makes the screen work out again which of today's
        // slots remain at the new hour.
        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        yy.findViewById(R.id.radioGroupButton_yy_today).performClick();
        assertFalse(yy.findViewById(R.id.radioGroupButton_yy_nine_time).isShown());
        assertFalse(yy.findViewById(R.id.radioGroupButton_yy_tomorrow_t_time).isShown());
        assertTrue(yy.findViewById(R.id.radioGroupButton_yy_next_tomorrow_six_time).isShown());
    }

    /** The scheduled order, opened from the map tab, once its categories and located address show. */
    private RecoverYYActivity openScheduledOrder() throws Exception {
        MainTabHostActivity tabs = openMapTab();
        tabs.findViewById(R.id.yy_recovery_main).performClick();
        RecoverYYActivity yy = openNext(RecoverYYActivity.class);
        EditText address = (EditText) yy.findViewById(R.id.yy_addr_editText);
        // Returns only once the categories and the located address are present, so the callers'
        // validation steps start from a filled address.
        waitFor(() -> withText(yy.getWindow().getDecorView(), "塑料") != null && address.getText().length() > 0);
        return yy;
    }

    /**
     * True while the SoundMeter singleton holds a recorder in its private mRecorder field. Tests
     * use it to see when recording starts and when the microphone is released.
     */
    private static boolean recorderHeld() throws Exception {
        Field recorder = SoundMeter.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        return recorder.get(SoundMeter.getInstance()) != null;
    }

    /**
     * The quick order opened by the map tab's button, returned once its categories show.
     */
    private TestRecoverSSActivity openQuickOrder() throws Exception {
        MainTabHostActivity tabs = openMapTab();
        tabs.findViewById(R.id.ss_recovery_main_btn).performClick();
        TestRecoverSSActivity ss = openNext(TestRecoverSSActivity.class);
        waitFor(() -> withText(ss.getWindow().getDecorView(), "废纸") != null);
        return ss;
    }

    /** R-J12: a cancelled touch ends the recording; a new press right after a short one keeps its note; the default address keeps its coordinates. */
    @Test
    public void quickOrderRecordsAfterACancelAndAQuickRetry() throws Exception {
        // A down event starts the recorder. A cancel 100 ms later must end it within one second
        // and hide the recording indicator voice_ll_ss.
        logIn(CITIZEN);
        TestRecoverSSActivity ss = openQuickOrder();
        View button = ss.findViewById(R.id.ss_recovery_recode);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(recorderHeld());
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(recorderHeld());
        assertEquals(View.GONE, ss.findViewById(R.id.voice_ll_ss).getVisibility());

        // The default address is chosen before the position moves and 11 s pass, so the order must
        // keep that address's own coordinates.
        BackendServer.User me = server.userByPhone(CITIZEN);
        ss.findViewById(R.id.ss_right_bg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shangban_sure_tv).performClick();
        LocationClient.latitude = 31.1000;
        LocationClient.longitude = 121.5000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        // A 100 ms tap, too short to keep, is followed 100 ms later by a full 2600 ms recording.
        // The second note must survive the cleanup of the first, shown by a visible play row and a
        // non-empty recordingPath.
        now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        record(button, 2600);
        assertEquals(View.VISIBLE, ss.findViewById(R.id.ll_play_v).getVisibility());
        withText(ss.getWindow().getDecorView(), "废纸").performClick();
        ss.findViewById(R.id.ss_recovery_send).performClick();
        waitFor(ss::isFinishing);
        BackendServer.Order order = server.orders.get(0);
        assertFalse(order.recordingPath.isEmpty());
        assertEquals(me.address, order.address);
        assertEquals(me.latitude, order.latitude);
        assertEquals(me.longitude, order.longitude);
    }

    /** R-J12: closing the quick order while recording lets the microphone go. */
    @Test
    public void closingTheQuickOrderStopsTheRecorder() throws Exception {
        // After a down event the recorder is held. Driving the controller through pause, stop and
        // destroy must release it, even though no up event is ever sent.
        logIn(CITIZEN);
        openMapTab().findViewById(R.id.ss_recovery_main_btn).performClick();
        ActivityController<TestRecoverSSActivity> controller =
                Robolectric.buildActivity(TestRecoverSSActivity.class, nextStarted(TestRecoverSSActivity.class)).setup();
        long now = SystemClock.uptimeMillis();
        controller.get().findViewById(R.id.ss_recovery_recode).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(recorderHeld());
        controller.pause().stop().destroy();
        assertFalse(recorderHeld());
    }

    /** R-J12: the quick order opened by a push (no recycler named) is sent to every recycler. */
    @Test
    public void quickOrderOpenedByAPushIsSent() throws Exception {
        // pushOpens with a null id opens the quick order as a push would; with no recycler named,
        // the order is sent with an empty targetUserId.
        logIn(CITIZEN);
        TestRecoverSSActivity ss = Robolectric.buildActivity(TestRecoverSSActivity.class,
                pushOpens(TestRecoverSSActivity.class, null)).setup().get();
        View root = ss.getWindow().getDecorView();
        EditText address = (EditText) ss.findViewById(R.id.ss_addr_tv);
        waitFor(() -> withText(root, "废纸") != null && address.getText().length() > 0);
        withText(root, "废纸").performClick();
        ss.findViewById(R.id.ss_recovery_send).performClick();
        waitFor(ss::isFinishing);
        assertEquals("", server.orders.get(0).targetUserId);
    }

    /** R-J08, R-J11: an unrated recycler's profile reads no stars; once rated 1, his marker (avatar cached) shows one lit star. */
    @Test
    public void recyclerRatingShowsAsGiven() throws Exception {
        // Before any rating, the profile's bar reads 0.
        logIn(CITIZEN);
        RecoverPersonDetail profile = openProfile();
        assertEquals(0, ((BigRatBarView) profile.findViewById(R.id.person_detail_mans_room_ratingbar)).getCurrentBar());
        takeConfirmAndRate(book(), "1", "还可以");
        // Writes an 8x8 PNG named default.png into the juyouim directory, so the avatar is
        // available locally when the marker's icon view is built.
        try (FileOutputStream avatar = new FileOutputStream(new File(FileHelper.createSDDir("juyouim"), "default.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, avatar);
        }
        // Clearing the map forces a fresh map and fresh markers, built with the rating given after
        // the first visit.
        RecoveryApplication.getInstance().setmBaiduMap(null);
        openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        // The marker's icon field holds a view-based descriptor. Its view contains the pop-up
        // rating bar, whose first star must use the lit drawable star_2 for a rating of 1.
        View window = ReflectionHelpers.getField(ReflectionHelpers.getField(map().getVisibleMarkers().get(0), "icon"), "view");
        ImageView first = (ImageView) ((ViewGroup) window.findViewById(R.id.pop_map_room_ratingbar)).getChildAt(0);
        assertEquals(R.drawable.star_2, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    /** R-J11: two profiles open at once page their own appraisals. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void twoProfilesPageTheirOwnAppraisals() throws Exception {
        // Four appraisals, each rated 4. Each list counts one header row, so 1 + 3 means three
        // appraisals on the first page; the fourth arrives with the upward pull of -300 px.
        logIn(CITIZEN);
        for (int i = 1; i <= 4; i++) {
            takeConfirmAndRate(book(), "4", "评价" + i);
        }
        RecoverPersonDetail first = openProfile();
        PullToRefreshListView list = first.findViewById(R.id.person_list_pull_to_refresh_listview);
        waitFor(() -> list.getRefreshableView().getCount() == 1 + 3);
        // A second profile is built from the same intent. After the first list's pull up reaches 1
        // + 4, the second must still show 1 + 3, so the page position is not shared between the
        // two screens.
        RecoverPersonDetail second = Robolectric.buildActivity(RecoverPersonDetail.class, first.getIntent()).setup().get();
        PullToRefreshListView other = second.findViewById(R.id.person_list_pull_to_refresh_listview);
        waitFor(() -> other.getRefreshableView().getCount() == 1 + 3);
        pull(list, -300);
        waitFor(() -> list.getRefreshableView().getCount() == 1 + 4);
        assertEquals(1 + 3, other.getRefreshableView().getCount());
    }
}

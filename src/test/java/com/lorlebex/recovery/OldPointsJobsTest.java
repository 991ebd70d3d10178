/*
 * Robolectric tests that drive the older points, ranking, price-table, referral, address-picker,
 * recycler-info and scanner screens against the test backend from ServerTestBase. Each test logs
 * in (or deliberately doesn't), seeds or edits the server's users, gifts and orders, opens a
 * screen through the helpers below, and polls with waitFor until the screen shows what the server
 * now holds. Several tests pass results between activities by hand: the started intent is read
 * from the shadow, the target activity is built from it, and its result is fed back with
 * receiveResult.
 */
package com.lorlebex.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.dornedex.recycle.activity.DiZhiActivity;
import com.dornedex.recycle.activity.UserPointNewActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.activity.ChoiceAddressActivity;
import com.lorlebex.recovery.ui.activity.MyPriceActivity;
import com.lorlebex.recovery.ui.activity.PaiHangActivity;
import com.lorlebex.recovery.ui.activity.PriceTableActivity;
import com.lorlebex.recovery.ui.activity.RecoverInfoActivity;
import com.lorlebex.recovery.ui.activity.RecoverTuiPriceNewActivity;
import com.lorlebex.recovery.ui.activity.TuiPriceActivity;
import com.lorlebex.recovery.zxing.CaptureActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The older gifts, ranking, price table, referral QR, address and recycler info screens (opened as a push
 * opens them) and the user app's address screen.
 */
public class OldPointsJobsTest extends ServerTestBase {

    /**
     * Builds the screen from the intent pushOpens makes for it and runs setup, so the activity is
     * created, started and resumed before the test reads its views.
     */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, pushOpens(type, null)).setup().get();
    }

    /**
     * Reads a view's text as a String. A view that isn't a TextView fails the test with a
     * ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** R-J24: my gifts list the gifts the user holds on the server; a pull brings a new one; no gift, the empty row. */
    @Test
    public void myGiftsListTheHeldGifts() throws Exception {
        logIn(CITIZEN);
        MyPriceActivity screen = open(MyPriceActivity.class);
        View root = screen.getWindow().getDecorView();
        // The first load runs in the background, so the test polls for the first gift before
        // checking the codes and both state labels.
        waitFor(() -> withText(root, "洗衣液一瓶") != null);
        assertNotNull(withText(root, "LP20240612"));
        assertNotNull(withText(root, "未使用"));
        assertNotNull(withText(root, "已使用"));

        JSONObject gift = new JSONObject();
        gift.put("giftCode", "LP20240701");
        gift.put("createTime", "2024-07-01");
        gift.put("validTime", "2024-09-30");
        gift.put("description", "环保水杯一个");
        gift.put("state", "1");
        // Added at index 0, the new gift sits at the head of the user's list. The positive
        // distance pulls down, which reloads the list from the server.
        server.userByPhone(CITIZEN).gifts.add(0, gift);
        pull((PullToRefreshBase<?>) screen.findViewById(R.id.my_price_center_list_pull_to_refresh_listview), 300);
        waitFor(() -> withText(root, "环保水杯一个") != null);

        // 没有礼品的用户：空行
        logIn(RECYCLER);
        // A fresh screen is opened after switching users, so no rows from the citizen's list
        // remain.
        View empty = open(MyPriceActivity.class).getWindow().getDecorView();
        waitFor(() -> withText(empty, "暂无数据") != null);
    }

    /** R-J25: the ranking counts each recycler's taken and done orders. */
    @Test
    public void rankingCountsOrders() throws Exception {
        logIn(RECYCLER);
        String recycler = server.userByPhone(RECYCLER).id;
        // Four orders with ids o2, o3, o4 and o6 are all grabbed by the logged-in recycler. The
        // expected columns are 2 and 4, so one column counts only two of these states and the
        // other counts all four.
        for (String state : new String[] {"2", "3", "4", "6"}) {
            BackendServer.Order order = new BackendServer.Order();
            order.id = "o" + state;
            order.userId = server.userByPhone(CITIZEN).id;
            order.grabUserId = recycler;
            order.state = state;
            server.orders.add(order);
        }
        PaiHangActivity screen = open(PaiHangActivity.class);
        View root = screen.getWindow().getDecorView();
        waitFor(() -> withText(root, "张师傅") != null);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.paihang_main_list_pull_to_refresh_listview))
                .getRefreshableView();
        // Child 1 is read as the first ranking row; child 0 isn't taken as a ranking row.
        View row = list.getChildAt(1);
        assertEquals("1", ((TextView) row.findViewById(R.id.paihang_list_paihang)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.paihang_list_order_num)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.paihang_list_online_time)).getText().toString());
    }

    /** R-J26: the price table shows the server's prices in the web view. */
    @Test
    public void priceTableShowsServerPrices() throws Exception {
        PriceTableActivity screen = open(PriceTableActivity.class);
        WebView web = (WebView) screen.findViewById(R.id.price_table_webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<td>废纸</td><td>1.2元/公斤</td>"));
        // The HTML is loaded with the server's address as base URL, so any relative links in the
        // table resolve against the test server.
        assertEquals(server.getBaseUrl(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    /** R-J27: both referral screens show QR codes naming the user's invite page, which the server serves. */
    @Test
    public void referralQrCodesNameTheInvitePage() throws Exception {
        logIn(CITIZEN);
        String me = UserInfoBean.getInstance().getUserId();
        // The invite URL ends in userType=, and each screen appends its own type: the citizen
        // referral uses 2, the recycler screen's first tab 1 and its second tab 2.
        String invite = server.getBaseUrl() + "/mobile/toWebRegister?tUserId=" + me + "&userType=";
        TuiPriceActivity one = open(TuiPriceActivity.class);
        String text = decodeQr((ImageView) one.findViewById(R.id.my_zxing_img));
        assertEquals(invite + "2", text);
        try (InputStream in = new URL(text).openStream()) {
            // With the delimiter "\\A" (start of input), next() returns the whole response body as
            // one string.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page.contains("name=\"tUserId\" value=\"" + me + "\""));
        }

        RecoverTuiPriceNewActivity three = open(RecoverTuiPriceNewActivity.class);
        ViewPager pager = (ViewPager) three.findViewById(R.id.content_pager_tui);
        RadioGroup tabs = (RadioGroup) three.findViewById(R.id.tab_rdg_tui_price);
        View root = three.getWindow().getDecorView();
        assertNotNull(withText(root, "扫码注册成为回收员"));
        assertEquals(invite + "1",
                decodeQr((ImageView) pager.getChildAt(0).findViewById(R.id.my_zxing_img_rec_new)));
        // Clicking each radio button must move the pager to the matching page. The second page's
        // QR is decoded only after its tab is chosen.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(invite + "2",
                decodeQr((ImageView) pager.getChildAt(1).findViewById(R.id.my_zxing_img_rec_new)));
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    /** R-J32: the older picker lists the place at the map centre; a tap returns it with result 3. */
    @Test
    public void olderAddressPickerReturnsTheMapCentre() throws Exception {
        logIn(CITIZEN);
        Activity info = open(com.lorlebex.recovery.ui.activity.UserInfoActivity.class);
        info.findViewById(R.id.user_info_addr_baidu).performClick();
        // The picker is started for a result, so its intent is taken from the shadow and used to
        // build the picker by hand.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        ChoiceAddressActivity picker = Robolectric.buildActivity(ChoiceAddressActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.addr_new_listview);
        // The list starts with one place for the map's first centre. The test then moves the map
        // and waits for that single row to be replaced.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        MapStatus dragged = new MapStatus.Builder().target(new LatLng(31.2304, 121.4737)).build();
        ((MapView) picker.findViewById(R.id.alter_bmapView_new)).getMap()
                .animateMapStatus(MapStatusUpdateFactory.newMapStatus(dragged));
        // The address text is built from the centre with six decimals, so 31.2304 reads as
        // 31.230400 and 121.4737 as 121.473700.
        String centre = "纬度31.230400，经度121.473700";
        waitFor(() -> centre.equals(((PoiInfo) list.getAdapter().getItem(0)).address));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(3, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(centre, result.getStringExtra("addr"));
        assertEquals(31.2304, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(121.4737, result.getDoubleExtra("lon", 0), 1e-9);
        // The result is handed back with code 3, as the picker set it; the info screen then has to
        // show the returned address.
        shadowOf(info).receiveResult(pick, 3, result);
        assertNotNull(withText(info.getWindow().getDecorView(), centre));
    }

    /** U-J24: the user app's address screen picks a place on the map and hands its coordinates on. */
    @Test
    public void addressScreenPicksOnTheMap() throws Exception {
        logIn(CITIZEN);
        Activity info = Robolectric.buildActivity(com.dornedex.recycle.activity.UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_lr5_addr).performClick();
        Intent start = shadowOf(info).getNextStartedActivityForResult().intent;
        DiZhiActivity dizhi = Robolectric.buildActivity(DiZhiActivity.class, start).setup().get();
        // Before any pick, the field shows the citizen's address as the server holds it.
        assertEquals("上海市黄浦区西藏中路18号", text(dizhi, R.id.address_baidu_ed));
        dizhi.findViewById(R.id.dizhi).performClick();
        Intent pick = shadowOf(dizhi).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(com.dornedex.recycle.activity.ChoiceAddressActivity.class, pick)
                .setup().get();
        // A cancelled pick with no data must leave the field unchanged. The picker built above
        // stays open and is used next.
        shadowOf(dizhi).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("上海市黄浦区西藏中路18号", text(dizhi, R.id.address_baidu_ed));
        ListView list = (ListView) picker.findViewById(R.id.addr_new_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The map is not moved here, so the first row is the picker's initial place, 23.141442,
        // 113.334813.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(dizhi).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("纬度23.141442，经度113.334813", text(dizhi, R.id.address_baidu_ed));
        dizhi.findViewById(R.id.head_save_tv).performClick();
        Intent result = shadowOf(dizhi).getResultIntent();
        assertEquals(3, shadowOf(dizhi).getResultCode());
        // This screen returns the text under "address", while the older picker used "addr"; both
        // use result code 3.
        assertEquals("纬度23.141442，经度113.334813", result.getStringExtra("address"));
        assertEquals(23.141442, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(113.334813, result.getDoubleExtra("lon", 0), 1e-9);
        shadowOf(info).receiveResult(start, 3, result);
        // The info screen saves through the server, so the test polls the stored address rather
        // than asserting at once.
        waitFor(() -> "纬度23.141442，经度113.334813".equals(server.userByPhone(CITIZEN).address));
    }

    /** R-J41: without a login the recycler info screen is refused. */
    @Test
    public void recoverInfoAsWrittenIsRefused() throws Exception {
        // No logIn call precedes this, so the screen's request is refused. The toast announces it
        // and the name field stays empty.
        RecoverInfoActivity screen = open(RecoverInfoActivity.class);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.reco_info_name));
    }

    /** R-J24: a pull up that the server refuses is asked again by the next pull, and its gifts show. */
    @Test
    public void myGiftsPageRefusedIsAskedAgain() throws Exception {
        logIn(CITIZEN);
        BackendServer.User me = server.userByPhone(CITIZEN);
        for (int i = 0; i < 7; i++) {
            JSONObject gift = new JSONObject();
            gift.put("giftCode", "LP2024080" + i);
            gift.put("description", "环保袋" + i);
            gift.put("state", "1");
            // Seven gifts are added at the head, ahead of the gifts the citizen already holds.
            me.gifts.add(0, gift);
        }
        MyPriceActivity screen = open(MyPriceActivity.class);
        PullToRefreshListView rows = (PullToRefreshListView) screen.findViewById(R.id.my_price_center_list_pull_to_refresh_listview);
        View progress = screen.findViewById(R.id.loading_process_dialog_progressBar);
        // The adapter carries one row beyond the gifts, so seven gift rows read as a count of 8;
        // the check subtracts that extra row.
        waitFor(() -> rows.getRefreshableView().getAdapter() != null && rows.getRefreshableView().getAdapter().getCount() - 1 == 7);
        String token = me.tokenId;
        // With the token changed, the server refuses the next request. The real token is kept so
        // it can be restored.
        me.tokenId = "expired";
        rows.getRefreshableView().setSelection(7);
        // Selecting the last gift row and idling the main looper lays the list out at its end, so
        // the negative pull counts as a pull up for the next page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pull(rows, -300);
        // Waiting for the progress bar to hide ensures the refused request has ended before the
        // token is restored; otherwise the restore could race it.
        waitFor(() -> progress.getVisibility() == View.GONE);
        me.tokenId = token;
        pull(rows, -300);
        // The retried pull must fetch the page that was refused, bringing the shown gifts from 7
        // to 9.
        waitFor(() -> rows.getRefreshableView().getAdapter().getCount() - 1 == 9);
    }

    /** R-J25: a refused pull down ends its spinner; the next pull down shows the new counts. */
    @Test
    public void rankingRefreshShowsNewCounts() throws Exception {
        logIn(RECYCLER);
        PaiHangActivity screen = open(PaiHangActivity.class);
        View root = screen.getWindow().getDecorView();
        waitFor(() -> withText(root, "张师傅") != null);
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.paihang_main_list_pull_to_refresh_listview);
        // An empty token gets the refresh refused. The wait below checks that the refreshing label
        // still goes away after a refusal.
        server.userByPhone(RECYCLER).tokenId = "";
        pull(list, 300);
        waitFor(() -> withText(list, "正在刷新…") == null);
        BackendServer.Order order = new BackendServer.Order();
        order.id = "o3";
        order.userId = server.userByPhone(CITIZEN).id;
        order.grabUserId = me();
        // This single state "3" order has to move the first row's order-count column to 1 on the
        // next successful pull.
        order.state = "3";
        server.orders.add(order);
        server.userByPhone(RECYCLER).tokenId = token();
        pull(list, 300);
        waitFor(() -> "1".equals(((TextView) list.getRefreshableView().getChildAt(1)
                .findViewById(R.id.paihang_list_order_num)).getText().toString()));
    }

    /** The scanner: a sticker code that ends the scanned text is bound (card and home-title scans) and finds the resident (a collector's scan). */
    @Test
    public void stickerCodeEndingTheScanIsRead() throws Exception {
        logIn(CITIZEN);
        BackendServer.User resident = server.userByPhone(CITIZEN);
        // Each pair is the capture mode passed as "info_flage" and the sticker code. The "main"
        // scan must run before "recover": it binds 88012 to the resident, and the collector's scan
        // then finds the resident by that code.
        String[][] scans = {{"info", "88011"}, {"main", "88012"}, {"recover", "88012"}};
        for (String[] scan : scans) {
            if (scan[0].equals("recover")) {
                logIn(RECYCLER);
            }
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                    new Intent(app, CaptureActivity.class).putExtra("info_flage", scan[0])).setup().get();
            // The scanned text carries the code after a URL-encoded "newCode=" at its end. The
            // screen reads the code from there and finishes once the server has answered.
            capture.handleDecode(new Result("http://92.example/s?newCode%3D" + scan[1], null, null, BarcodeFormat.QR_CODE), null);
            waitFor(capture::isFinishing);
            // The card and home-title scans change the resident's sticker code. The collector's
            // scan leaves it at 88012.
            assertEquals(scan[1], resident.stickerCode);
        }
        // After the collector's scan, the points screen opens with the resident's id under
        // "result" and the scanned code under "value".
        Intent points = nextStarted(UserPointNewActivity.class);
        assertEquals(resident.id, points.getStringExtra("result"));
        assertEquals("88012", points.getStringExtra("value"));
    }
}

/*
 * Drives the user app's home tab, activity and peripheral lists, web page host, price table, big
 * image screen, popup host and recycler list under Robolectric, against a backend this class
 * starts and restarts. Each test checks what a screen shows and which screen it starts. Tests set
 * a location fix, log in with the inherited logIn, and then build or start a screen. They poll
 * with waitFor because server answers and image loads finish on the app's own threads. Shared
 * static state is written by tests and must be set before the screen that reads it is built:
 * LocationClient's coordinates, BaseActivity.hasOrder, the stored login, cookies and a system
 * property. Helpers scroll PullToRefreshListView rows into view, count image loader failures in
 * the log and serve a trimmed content file.
 */
package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.dornedex.recycle.activity.ActivityListActivity;
import com.dornedex.recycle.activity.BasePopupWindActivity;
import com.dornedex.recycle.activity.BaseWebActivity;
import com.dornedex.recycle.activity.ClothesRecycleActivity;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.ImageShowerActivity;
import com.dornedex.recycle.activity.NewLoginActivity;
import com.dornedex.recycle.activity.PeripheralListActivity;
import com.dornedex.recycle.activity.PopupCallback;
import com.dornedex.recycle.activity.PriceTableActivity;
import com.dornedex.recycle.activity.RecoverNewYYActivity;
import com.dornedex.recycle.bean.RecycleTypeBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.base.BaseFragment;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.widget.pulltofresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page jobs of the user app, through its screens, against the backend stand-in. */
public class HomeJobsTest extends ServerTestBase {
    /** The splash starts the location helper; the screens after it read its last fix. */
    private void locateAt(double latitude, double longitude) throws Exception {
        // The coordinates are written before the helper restarts, so that the fix it takes next
        // carries them.
        LocationClient.latitude = latitude;
        LocationClient.longitude = longitude;
        // Releasing first makes a helper still holding an earlier fix ask again; without it the
        // wait below could time out on the old latitude.
        LocationHelper.getInstance().release();
        // The listener does nothing because tests read the helper's stored fix, not the callback.
        LocationHelper.getInstance().start(app, location -> { });
        // This is an exact comparison, so the wait ends only when the helper reports the very
        // value just written.
        waitFor(() -> LocationHelper.getInstance().getLatitude() == latitude);
    }

    /** Logs out as the log-out screens do: the stored login is removed. */
    private static void logOut() {
        // Both the stored login and the in-memory user are cleared, so screens that check either
        // one see a guest.
        PrefsUtil.remove("loginJson");
        UserInfoBean.clear();
    }

    /** A screen of the caller's, to start another from. */
    private static Activity caller() {
        // setup() takes the activity through create, start and resume, so it can start others;
        // those intents are later read back by nextStarted or openNext.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View home() throws Exception {
        // The window is returned only once the first recycle type label shows, that is, once the
        // server's home content is bound; callers then search the whole decor view.
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        View root = tabs.getWindow().getDecorView();
        waitFor(() -> withText(root, "废纸") != null);
        return root;
    }

    /** Scrolls the list until a row shows the text; that view, or null. */
    private static View scrollTo(View root, int listId, String text) {
        // The inner ListView is unwrapped because only visible rows exist as views, so lower text
        // can be found only after scrolling.
        ListView list = ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
        // Positions are tried from the top one by one, at most getCount of them; the loop stops at
        // the first one that brings the text on screen, so text the server never sent gives null.
        for (int i = 0; i < list.getCount() && withText(root, text) == null; i++) {
            list.setSelection(i);
            // Fifty milliseconds of main looper time lets the list lay out rows for the new
            // selection before the next search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return withText(root, text);
    }

    /** U-J09: banners, recycle types, hot activities, information and the nearest service; pull refreshes. */
    @Test
    public void homeShowsTheServersContentAndRefreshes() throws Exception {
        logIn(CITIZEN);
        // The distances asserted below are measured from this fix.
        locateAt(23.141442, 113.334813);
        View root = home();
        // The banner pager is the first child of its container; two pages means two banners came
        // from the server.
        ViewPager banners = (ViewPager) ((ViewGroup) root.findViewById(R.id.ultra_viewpager)).getChildAt(0);
        assertEquals(2, banners.getAdapter().getCount());
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_lv);
        // The header sits in the list's parent and overlays the list; it is not a row of it.
        View header = ((View) list.getParent()).findViewById(R.id.head_view_root);
        TextView title = (TextView) header.findViewById(R.id.head_title_tv);
        // The height of the list's second child is the scroll unit for the fading title.
        int bannerHeight = list.getRefreshableView().getChildAt(1).getHeight();
        // After half that height the title's alpha must lie strictly between 100 and 155, around
        // half of 255, so the title fades in with the scroll; one more full height makes it
        // opaque.
        list.getRefreshableView().scrollListBy(bannerHeight / 2);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("92回收", title.getText().toString());
        int alpha = Color.alpha(title.getCurrentTextColor());
        assertTrue(String.valueOf(alpha), alpha > 100 && alpha < 155);
        list.getRefreshableView().scrollListBy(bannerHeight);
        assertEquals(255, Color.alpha(title.getCurrentTextColor()));
        // scrollTo starts again from the top for each text, so the order of this array does not
        // matter.
        for (String text : new String[] {"废纸", "回收指南", "热门活动", "旧衣捐赠送温暖", "每次捐赠得20积分", "周边服务", "免费"}) {
            assertNotNull(text, scrollTo(root, R.id.pull_to_refresh_lv, text));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.information_iv1).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.information_iv2).getVisibility());
        // Home lists only the nearest service, so the farther one is absent here though the
        // peripheral list has it.
        assertNull(scrollTo(root, R.id.pull_to_refresh_lv, "家电上门拆旧"));
        // At this fix the nearest service is over a kilometre away, so the distance shows in km
        // with one decimal.
        assertNotNull(scrollTo(root, R.id.pull_to_refresh_lv, "1206.4km"));

        // After moving the fix and pulling, the same slot must show a distance under a kilometre,
        // in whole metres.
        locateAt(31.2304, 121.4737);
        // A positive distance pulls the list down to refresh; the negative pulls in later tests
        // load more.
        pull(list, 300);
        // The refresh answers asynchronously, so the new distance is waited for.
        waitFor(() -> scrollTo(root, R.id.pull_to_refresh_lv, "203m") != null);
        // The recycle types must survive the reload.
        assertNotNull(scrollTo(root, R.id.pull_to_refresh_lv, "废纸"));
    }

    /** U-J10: each home item opens what it is for; a recycle type with an id books that category. */
    @Test
    public void homeItemsOpenTheirPagesAndTheBooking() throws Exception {
        logIn(CITIZEN);
        View root = home();
        String base = server.getBaseUrl();
        tap(root, "废纸");
        // The booking carries the tapped type as a serializable bean, with the id the server gave
        // it.
        Intent booking = nextStarted(RecoverNewYYActivity.class);
        assertEquals("1", ((RecycleTypeBean) booking.getSerializableExtra("RecycleTypeBean")).getId());
        // This type opens its own screen instead of the generic booking.
        tap(root, "旧衣物");
        assertNotNull(nextStarted(ClothesRecycleActivity.class));
        tap(root, "回收指南");
        // Page addresses are built from the server's base URL plus a path, so they follow
        // whichever port the backend got.
        assertEquals(base + "/mobile/v2/page/sort", nextStarted(BaseWebActivity.class).getStringExtra("url"));
        ViewPager banners = (ViewPager) ((ViewGroup) root.findViewById(R.id.ultra_viewpager)).getChildAt(0);
        banners.getChildAt(0).performClick();
        assertEquals(base + "/mobile/v2/page/clothes", nextStarted(BaseWebActivity.class).getStringExtra("url"));

        // Rows lower down must be scrolled on screen first, since tap only finds shown views.
        scrollTo(root, R.id.pull_to_refresh_lv, "旧衣捐赠送温暖");
        tap(root, "旧衣捐赠送温暖");
        Intent activity = nextStarted(BaseWebActivity.class);
        assertEquals(base + "/mobile/v2/page/act1", activity.getStringExtra("url"));
        assertEquals("旧衣捐赠送温暖", activity.getStringExtra("title"));
        tap(root, "热门活动");
        assertNotNull(nextStarted(ActivityListActivity.class));
        scrollTo(root, R.id.pull_to_refresh_lv, "周边服务");
        root.findViewById(R.id.information_iv1).performClick();
        assertEquals(base + "/mobile/v2/page/price", nextStarted(BaseWebActivity.class).getStringExtra("url"));
        scrollTo(root, R.id.pull_to_refresh_lv, "人民广场回收站");
        tap(root, "人民广场回收站");
        Intent service = nextStarted(BaseWebActivity.class);
        assertEquals(base + "/mobile/v2/page/station", service.getStringExtra("url"));
        // The service's image is passed alongside its page, again as base URL plus server path.
        assertEquals(base + "/images/service_station.png", service.getStringExtra("imgUrl"));

        scrollTo(root, R.id.pull_to_refresh_lv, "废纸");
        // With an order already booked, the same tap shows a dialog instead of the booking screen.
        BaseActivity.hasOrder = true; // an order already booked
        tap(root, "废纸");
        assertEquals("hasOrder", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
        // hasOrder is still true here, yet a guest gets "no", so the login check comes before the
        // order check.
        logOut();
        tap(root, "废纸");
        assertEquals("no", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
    }

    /** U-J11: the page gets the user's cookies, answers the JS bridge, logs in, shares and uploads a file. */
    @Test
    public void webPageHandsOverCookiesAndServesTheBridge() throws Exception {
        logIn(CITIZEN);
        String url = server.getBaseUrl() + "/mobile/v2/page/act1";
        // The title is null, so the header must take the page's own title later; the image path is
        // relative.
        BaseWebActivity.start(caller(), url, null, "/images/act_clothes.png");
        BaseWebActivity page = openNext(BaseWebActivity.class);
        WebView web = (WebView) page.findViewById(R.id.base_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        BackendServer.User user = server.userByPhone(CITIZEN);
        String cookies = CookieManager.getInstance().getCookie(url);
        // The user's id and token id reach the page as cookies under these names.
        assertTrue(cookies, cookies.contains("92UID=" + user.id) && cookies.contains("92UTID=" + user.tokenId));
        // The bridge is registered under the name "androidObj"; isLogin reports the logged-in
        // user.
        BaseWebActivity.JsBridge bridge = (BaseWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("androidObj");
        assertTrue(bridge.isLogin());

        // The chrome client is called directly, as a loaded page would call it, to set the header.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "旧衣捐赠送温暖");
        assertNotNull(withText(page.getWindow().getDecorView(), "旧衣捐赠送温暖"));
        // This header button opens the share popup; it is looked up on the application shadow.
        page.findViewById(R.id.head_right_ll).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        withText(share.getContentView(), "微信好友").performClick();
        // Finishing a share reports back to the page by loading a javascript: call.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:shareFinish("));

        // The bridge's login starts the login screen for a result; RESULT_OK makes the page run
        // loginFinish.
        bridge.login();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NewLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:loginFinish()", shadowOf(web).getLastLoadedUrl());

        // A one-slot array lets the lambda store the chosen Uris, since a lambda may only capture
        // effectively final variables.
        final Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // The chooser's result comes back under this request code.
        assertEquals(17, chooser.requestCode);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // The photo file need not exist; only its Uri is handed back to the page's callback.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Uri.fromFile(photo), chosen[0][0]);

        logOut();
        // Cookies are cleared so that the guest check below sees only what the guest page itself
        // sets.
        CookieManager.getInstance().removeAllCookies(null);
        BaseWebActivity guest = Robolectric.buildActivity(BaseWebActivity.class,
                new Intent(app, BaseWebActivity.class).putExtra("url", url)).setup().get();
        // A guest page sets no cookies, and its bridge reports no login.
        assertNull(CookieManager.getInstance().getCookie(url));
        WebView guestWeb = (WebView) guest.findViewById(R.id.base_webview);
        assertFalse(((BaseWebActivity.JsBridge) shadowOf(guestWeb).getJavascriptInterface("androidObj")).isLogin());
    }

    /** U-J15: open activities first, then a spacer and the ended ones; a row opens its page; pulling up pages on. */
    @Test
    public void activityListShowsOpenThenEndedActivitiesAndPages() throws Exception {
        ActivityListActivity.start(caller());
        ActivityListActivity list = openNext(ActivityListActivity.class);
        View root = list.getWindow().getDecorView();
        assertNotNull(withText(root, "活动列表"));
        // The list loads asynchronously; the first text is waited for before the others are
        // checked.
        waitFor(() -> withText(root, "世界环境日快闪") != null);
        assertNotNull(withText(root, "旧衣捐赠送温暖"));
        ListView rows = ((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview_map_two)).getRefreshableView();
        // The count includes one row beyond the four activity rows, so the rows the server sent
        // must be checked with it.
        assertEquals(1 + 4, rows.getCount());
        tap(root, "世界环境日快闪");
        Intent page = nextStarted(BaseWebActivity.class);
        assertEquals(server.getBaseUrl() + "/mobile/v2/page/act3", page.getStringExtra("url"));
        assertEquals("世界环境日快闪", page.getStringExtra("title"));

        // Pulling up asks for the next page; after three seconds the count is the same, so that
        // load appended no rows.
        pull((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview_map_two), -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1 + 4, rows.getCount());
    }

    /** U-J16: a push opens the nearby services, nearest first with the distance from the fix; pages on. */
    @Test
    public void peripheralListShowsServicesByDistance() throws Exception {
        logIn(CITIZEN);
        locateAt(31.2304, 121.4737);
        PeripheralListActivity list = Robolectric.buildActivity(PeripheralListActivity.class,
                pushOpens(PeripheralListActivity.class, null)).setup().get();
        View root = list.getWindow().getDecorView();
        assertNotNull(withText(root, "周边服务"));
        waitFor(() -> withText(root, "家电上门拆旧") != null);
        // Distances under a kilometre show in whole metres, larger ones in km with one decimal.
        assertNotNull(withText(root, "203m"));
        assertNotNull(withText(root, "1.9km"));
        ListView rows = ((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview_map_two)).getRefreshableView();
        // The row after the list's first child holds the nearest service, so rows are sorted by
        // distance.
        assertEquals("人民广场回收站", ((TextView) rows.getChildAt(1).findViewById(R.id.peripheral_title_tv)).getText());
        tap(root, "家电上门拆旧");
        Intent page = nextStarted(BaseWebActivity.class);
        assertEquals(server.getBaseUrl() + "/mobile/v2/page/appliance", page.getStringExtra("url"));

        pull((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview_map_two), -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the pull up, the count is checked against the rows the server pages.
        assertEquals(1 + 2, rows.getCount());
    }

    /** U-J36: at the first fix the price table of the place loads; a guest is told to log in. */
    @Test
    public void priceTableLoadsAtTheFirstFix() throws Exception {
        logIn(CITIZEN);
        // The coordinates are set without restarting the helper, because this screen starts its
        // own fix and loads when the first one arrives.
        LocationClient.latitude = 31.2304;
        LocationClient.longitude = 121.4737;
        PriceTableActivity prices = Robolectric.buildActivity(PriceTableActivity.class).setup().get();
        WebView web = (WebView) prices.findViewById(R.id.price_table_webView);
        // The table is rendered as HTML data with a base URL, not loaded from an address, so that
        // call is awaited.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML holds a type, its price and the nearest station with its distance in brackets.
        assertTrue(html, html.contains("废纸") && html.contains("1.2元/公斤") && html.contains("人民广场回收站（203m）"));
        // The base URL is the server's, so relative links in the table resolve against the
        // backend.
        assertEquals(server.getBaseUrl(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        logOut();
        PriceTableActivity guest = Robolectric.buildActivity(PriceTableActivity.class).setup().get();
        // String.valueOf turns a missing toast's null into text, so the wait keeps polling instead
        // of failing.
        waitFor(() -> "登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf((WebView) guest.findViewById(R.id.price_table_webView)).getLastLoadDataWithBaseURL());
    }

    /** U-J45: the big image shows the user's QR code, a server image or the avatar; a touch closes it. */
    @Test
    public void imageShowerShowsQrServerImageAndAvatar() throws Exception {
        logIn(CITIZEN);
        ImageShowerActivity qr = Robolectric.buildActivity(ImageShowerActivity.class,
                new Intent(app, ImageShowerActivity.class).putExtra("imgFlag", "zxing")).setup().get();
        Drawable code = ((ImageView) qr.findViewById(R.id.show_big_image)).getDrawable();
        assertTrue(code instanceof BitmapDrawable);
        // A dialog shows while the screen opens and is gone within two seconds of looper time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A single ACTION_DOWN at any point finishes the screen.
        qr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(qr.isFinishing());

        ImageShowerActivity image = Robolectric.buildActivity(ImageShowerActivity.class,
                new Intent(app, ImageShowerActivity.class).putExtra("imgFlag", "baseinfo")
                        .putExtra("imagPath", server.getBaseUrl() + "/images/act_day.png")).setup().get();
        ImageView view = (ImageView) image.findViewById(R.id.show_big_image);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);

        ImageShowerActivity avatar = Robolectric.buildActivity(ImageShowerActivity.class,
                new Intent(app, ImageShowerActivity.class).putExtra("imgFlag", "user")).setup().get();
        // The avatar screen has a drawable right after setup; the test does not wait for any
        // download.
        assertNotNull(((ImageView) avatar.findViewById(R.id.show_big_image)).getDrawable());
    }

    /** A fragment of the caller's, as BasePopupWindActivity hosts one. */
    public static class NoteFragment extends BaseFragment {
        @Override
        protected int getLayoutId() {
            // The shown text is checked against this layout once the host has added the fragment.
            return R.layout.m_hot_activity_tip;
        }
    }

    /** U-J46: the popup host sizes its window, shows the fragment with its arguments and reports back. */
    @Test
    public void popupHostShowsTheFragmentAndReportsBack() throws Exception {
        // The list records callback order; confirm must come before finish.
        final List<String> calls = new ArrayList<String>();
        Bundle arguments = new Bundle();
        arguments.putString("note", "热门活动");
        BasePopupWindActivity.start(caller(), new PopupCallback() {
            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        }, new BasePopupWindActivity.PopupParamsBuilder().setWidth(300).setHeight(200).setArguments(arguments)
                .setFragmentClass(NoteFragment.class).build());
        BasePopupWindActivity popup = openNext(BasePopupWindActivity.class);
        assertEquals(300, popup.getWindow().getAttributes().width);
        assertEquals(200, popup.getWindow().getAttributes().height);
        Fragment shown = popup.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(shown instanceof NoteFragment);
        assertEquals("热门活动", shown.getArguments().getString("note"));
        assertNotNull(withText(popup.getWindow().getDecorView(), "热门活动"));
        // Confirming reports back but leaves the host open; only onFinish closes it.
        popup.onConfirm();
        assertFalse(popup.isFinishing());
        popup.onFinish();
        assertTrue(popup.isFinishing());
        assertEquals(Arrays.asList("confirm", "finish"), calls);
    }

    /** Failures that the image loader logged, of the addresses starting so. */
    private static int failedLoads(String url) {
        // Only messages starting with the given address are counted, and entries with a null
        // message are skipped; an empty prefix counts every logged message, since every string
        // starts with "".
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImageLoader")) {
            if (item.msg != null && item.msg.startsWith(url)) {
                n++;
            }
        }
        return n;
    }

    /** R-J10: the list of recyclers shows each one's avatar from the server and stops asking for one the server lacks. */
    @Test
    public void recyclerListShowsEachAvatarAndStopsOnAMissingOne() throws Exception {
        // The fix is set directly; the recycler map reads it when the tab opens.
        LocationClient.latitude = 31.2300;
        LocationClient.longitude = 121.4740;
        // The shared map is cleared so the wait below sees the map that this tab creates, not one
        // left by an earlier test.
        RecoveryApplication.getInstance().setmBaiduMap(null);
        // The test user's record is edited so that it is served among the recyclers, with an
        // avatar path the server has no file for.
        BackendServer.User second = server.userByPhone(CITIZEN);
        second.userType = "1";
        second.workStatus = "1";
        second.imgPath = "/upload/head/gone.png";
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((FragmentTabHost) tabs.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> RecoveryApplication.getInstance().getmBaiduMap() != null
                && RecoveryApplication.getInstance().getmBaiduMap().getVisibleMarkers().size() == 2);
        // This button switches from the map to the list of recyclers.
        tabs.findViewById(R.id.imgbtn_san).performClick();
        PullToRefreshListView list = (PullToRefreshListView) tabs.findViewById(R.id.mans_pull_to_refresh_listview);
        waitFor(() -> withText(list, "张师傅") != null && withText(list, "李阿姨") != null);
        View row = withText(list, "张师傅");
        // The search climbs from the name's text view to the row that is a direct child of the
        // ListView, so the avatar lookup searches that row only.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ImageView avatar = (ImageView) row.findViewById(R.id.mans_list_profile_image);
        // A drawable that was not made from the placeholder resource means the avatar came from
        // the server.
        waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.userinfo);

        String missing = server.getBaseUrl() + "/upload/head/gone.png";
        waitFor(() -> failedLoads(missing) > 0);
        // After a first failure the loader is given four seconds to settle; four more seconds
        // without a new logged failure shows it stopped asking.
        idleFor(4000);
        int settled = failedLoads("");
        idleFor(4000);
        assertEquals(settled, failedLoads(""));
    }

    /** Idles the main looper for about the given time while the app's threads work. */
    private static void idleFor(long millis) throws Exception {
        // The integer division rounds down, so 4000 gives 40 rounds; each round runs 100 ms of
        // main looper time and also sleeps 100 ms of real time so background threads progress.
        for (long i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** U-J16: a row tapped as the pulled-down list reloads opens its page. */
    @Test
    public void peripheralListRowTappedWhileRefreshing() throws Exception {
        logIn(CITIZEN);
        locateAt(31.2304, 121.4737);
        PeripheralListActivity list = Robolectric.buildActivity(PeripheralListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        waitFor(() -> withText(root, "家电上门拆旧") != null);
        // The pull starts a reload while the rows are still shown.
        pull((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview_map_two), 300);
        // Measuring and laying out at the current size makes the list rebuild its rows, as a frame
        // would, before the row is searched for again.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // The row is awaited again, because the reload may replace the views found before the
        // pull.
        waitFor(() -> withText(root, "家电上门拆旧") != null);
        tap(root, "家电上门拆旧");
        assertEquals(server.getBaseUrl() + "/mobile/v2/page/appliance", nextStarted(BaseWebActivity.class).getStringExtra("url"));
    }

    /** Restarts the backend with only the hot activities of content.json that have the given ids. */
    private void serveActivities(String... ids) throws Exception {
        // The file path is relative, so it resolves against the test's working directory.
        JSONObject content = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/content.json")), StandardCharsets.UTF_8));
        JSONArray kept = new JSONArray();
        for (Object row : content.getJSONArray("hotActivities")) {
            // Ids are compared as strings; with no ids given, the hot activities list becomes
            // empty.
            if (Arrays.asList(ids).contains(((JSONObject) row).getString("id"))) {
                kept.add(row);
            }
        }
        content.put("hotActivities", kept);
        File file = new File(app.getCacheDir(), "content.json");
        Files.write(file.toPath(), content.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped before the new one starts; the field is replaced, so later
        // tests use the new one.
        server.stop();
        // The property points the new server at the trimmed file, and the finally block clears it
        // even if the start throws, so that later starts read the default content.
        System.setProperty("backend.content", file.getPath());
        try {
            // Port 0 lets the system pick a free port, so the base URL may change; that is why the
            // app is reconnected afterwards.
            server = BackendServer.start(0);
        } finally {
            System.clearProperty("backend.content");
        }
        server.connectApp();
    }

    /** U-J15: a pull down after the server's activities changed shows the new rows, each with its title and credits. */
    @Test
    public void activityListPullDownShowsTheNewRowsWithTheirTexts() throws Exception {
        ActivityListActivity.start(caller());
        View root = openNext(ActivityListActivity.class).getWindow().getDecorView();
        waitFor(() -> withText(root, "世界环境日快闪") != null);
        // The activities change on the server after the list is already shown, so only a refresh
        // can show them.
        serveActivities("1", "3");
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview_map_two);
        pull(list, 300);
        // The new count appears once the refreshed answer is bound; one more second of idling lets
        // the row texts bind too.
        waitFor(() -> list.getRefreshableView().getCount() == 1 + 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The removed activity is gone, the kept one is shown and the ended one carries its ended
        // label.
        assertNull(withText(root, "环保积分翻倍周"));
        assertNotNull(withText(root, "世界环境日快闪"));
        assertNotNull(withText(root, "活动已结束"));
    }

    /** U-J15: with no open activities the ended ones show; with no ended ones the open ones do. */
    @Test
    public void activityListShowsOpenOrEndedActivitiesAlone() throws Exception {
        // Each start reads from the server just restarted, so the first list has only an ended
        // activity and the second only open ones.
        serveActivities("3");
        ActivityListActivity.start(caller());
        View ended = openNext(ActivityListActivity.class).getWindow().getDecorView();
        waitFor(() -> withText(ended, "世界环境日快闪") != null);
        serveActivities("1", "2");
        ActivityListActivity.start(caller());
        View open = openNext(ActivityListActivity.class).getWindow().getDecorView();
        waitFor(() -> withText(open, "旧衣捐赠送温暖") != null);
        assertNotNull(withText(open, "环保积分翻倍周"));
    }

    /** U-J09: back on the home tab from another tab, and after a pull, home shows the server's content. */
    @Test
    public void homeShowsItsContentAfterAnotherTabAndAPull() throws Exception {
        logIn(CITIZEN);
        View root = home();
        FragmentTabHost host = (FragmentTabHost) root.findViewById(R.id.tabhost);
        host.setCurrentTab(1);
        // Idling lets the switch to the other tab finish before switching back.
        shadowOf(Looper.getMainLooper()).idle();
        host.setCurrentTab(0);
        // The home content must show again after the return.
        waitFor(() -> withText(root, "废纸") != null);
        assertNotNull(scrollTo(root, R.id.pull_to_refresh_lv, "旧衣捐赠送温暖"));

        serveActivities("2");
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_lv);
        // The list is set back to the top, where a pull down refreshes it.
        list.getRefreshableView().setSelection(0);
        // The current adapter is kept so that the wait can spot the refresh installing a new one.
        ListAdapter shown = list.getRefreshableView().getAdapter();
        pull(list, 300);
        // Once a new adapter is installed, the rows reflect the trimmed activities.
        waitFor(() -> list.getRefreshableView().getAdapter() != shown);
        assertNull(scrollTo(root, R.id.pull_to_refresh_lv, "旧衣捐赠送温暖"));
        assertNotNull(scrollTo(root, R.id.pull_to_refresh_lv, "环保积分翻倍周"));
        assertNotNull(scrollTo(root, R.id.pull_to_refresh_lv, "废纸"));
    }
}

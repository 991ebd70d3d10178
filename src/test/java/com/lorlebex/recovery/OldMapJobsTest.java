package com.lorlebex.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.lorlebex.recovery.api.ChangeBanSateAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.activity.RecoverPersonDetail;
import com.lorlebex.recovery.view.BigRatBarView;

import com.widget.pulltofresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The older map of nearby recyclers (回收 tab) and a recycler's profile, against the backend stand-in. */
public class OldMapJobsTest extends ServerTestBase {

    @Before
    public void standNearTheRecycler() {
        LocationClient.latitude = 31.2300;
        LocationClient.longitude = 121.4740;
        RecoveryApplication.getInstance().setmBaiduMap(null);
    }

    private MainTabHostActivity openMapTab() throws Exception {
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((FragmentTabHost) tabs.findViewById(R.id.tabhost)).setCurrentTab(1);
        return tabs;
    }

    private static BaiduMap map() {
        return RecoveryApplication.getInstance().getmBaiduMap();
    }

    /** R-J08: the recyclers on duty near the position show as markers; a tap opens the profile. */
    @Test
    public void nearbyRecyclersShowOnTheMap() throws Exception {
        logIn(CITIZEN);
        MainTabHostActivity tabs = openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        Marker marker = map().getVisibleMarkers().get(0);
        RecoverManBean man = (RecoverManBean) marker.getExtraInfo().getSerializable("info");
        assertEquals("张师傅", man.getNickName());
        assertTrue(map().clickMarker(marker));
        Intent profile = nextStarted(RecoverPersonDetail.class);
        assertEquals(RECYCLER, ((RecoverManBean) profile.getSerializableExtra("info")).getPhone());
    }

    /** R-J09: a type tab replaces the recyclers by that type's points and opens the nearest one's window. */
    @Test
    public void pointsOfOneTypeShowOnTheMap() throws Exception {
        MainTabHostActivity tabs = openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        waitFor(() -> withText(tabs.findViewById(R.id.map_title_ll_two), "有害垃圾点") != null);
        withText(tabs.findViewById(R.id.map_title_ll_two), "有害垃圾点").performClick();
        waitFor(() -> map().getVisibleMarkers().size() == 2);
        for (Marker marker : map().getVisibleMarkers()) {
            assertEquals("1", marker.getExtraInfo().getString("flage"));
        }
        assertNotNull(withText(tabs.findViewById(R.id.bmapView), "废电池回收箱"));
        map().clickMarker(map().getVisibleMarkers().get(1));
        assertNotNull(withText(tabs.findViewById(R.id.bmapView), "废灯管回收箱"));
    }

    /** R-J10: the head button shows the list of recyclers; pull down asks again; a row opens the profile. */
    @Test
    public void listOfRecyclersRefreshesAndOpensAProfile() throws Exception {
        MainTabHostActivity tabs = openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        tabs.findViewById(R.id.imgbtn_san).performClick();
        PullToRefreshListView list = (PullToRefreshListView) tabs.findViewById(R.id.mans_pull_to_refresh_listview);
        waitFor(() -> withText(list, "张师傅") != null);
        assertNotNull(withText(tabs.findViewById(R.id.head_view_title), tabs.getString(R.string.rec_list_mans)));
        ListView rows = list.getRefreshableView();
        rows.performItemClick(null, 1, 1);
        assertEquals("张师傅", ((RecoverManBean) nextStarted(RecoverPersonDetail.class).getSerializableExtra("info")).getNickName());

        logIn(RECYCLER);
        final String[] answer = new String[1];
        ChangeBanSateAPI.changeBanSate(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), "2",
                new HttpResponseHandler(app) {
                    @Override
                    public void doSuccess(boolean isSuccess, String json) {
                        answer[0] = json;
                    }
                });
        waitFor(() -> answer[0] != null);
        pullDown(list);
        waitFor(() -> withText(list, "暂无数据") != null);
        assertNull(withText(list, "张师傅"));
    }

    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        float far = 400 * view.getResources().getDisplayMetrics().density;
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, far, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, far, 0));
    }

    /** The profile screen as a tap on the recycler's marker opens it. */
    private RecoverPersonDetail openProfile() throws Exception {
        openMapTab();
        waitFor(() -> map() != null && map().getVisibleMarkers().size() == 1);
        map().clickMarker(map().getVisibleMarkers().get(0));
        return Robolectric.buildActivity(RecoverPersonDetail.class, nextStarted(RecoverPersonDetail.class)).setup().get();
    }

    /** R-J11: the profile shows the recycler, his average rating and the appraisals he received. */
    @Test
    public void recyclerProfileShowsRatings() throws Exception {
        logIn(CITIZEN);
        BackendServer.Order first = OldOrderJobsTest.book(app, server);
        BackendServer.Order second = OldOrderJobsTest.book(app, server);
        OldOrderJobsTest.takeConfirmAndRate(app, this::logIn, first, "5", "准时上门");
        OldOrderJobsTest.takeConfirmAndRate(app, this::logIn, second, "3", "称重很快");
        RecoverPersonDetail profile = openProfile();
        View root = profile.getWindow().getDecorView();
        assertNotNull(withText(root, "张师傅"));
        assertNotNull(withText(root, RECYCLER));
        waitFor(() -> withText(root, "称重很快") != null && withText(root, "准时上门") != null);
        assertEquals(4, ((BigRatBarView) profile.findViewById(R.id.person_detail_mans_room_ratingbar)).getCurrentBar());
    }
}

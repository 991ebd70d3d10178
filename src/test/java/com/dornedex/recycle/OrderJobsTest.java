package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dornedex.recycle.activity.AppraiseActivity;
import com.dornedex.recycle.activity.OrderCancerDialogActivity;
import com.dornedex.recycle.activity.SellDetailActivity;
import com.dornedex.recycle.activity.SoldHistoryActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The order jobs of the user app (issue 12), through their screens, against the backend stand-in. */
@Config(qualifiers = "w360dp-h1600dp")
public class OrderJobsTest extends ServerTestBase {

    /** An order of the citizen in the given state, as booking and the recycler's steps leave it. */
    private BackendServer.Order order(String state, String types) {
        BackendServer.Order o = new BackendServer.Order();
        o.id = String.valueOf(900 + server.orders.size());
        o.orderNumber = "2026121600000" + o.id;
        o.userId = server.userByPhone(CITIZEN).id;
        o.grabUserId = state.equals("1") ? "" : server.userByPhone(RECYCLER).id;
        o.state = state;
        o.matTypeId = "1";
        o.matTypeName = types;
        o.businessTime = "2026-12-20 09:30";
        o.address = "南京东路1号";
        o.userName = "李阿姨";
        o.phone = CITIZEN;
        server.orders.add(o);
        return o;
    }

    /** The row of the list that shows the text. */
    private static View row(View root, String text) {
        View view = withText(root, text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** My sell orders, opened from the My tab, once the list is shown. */
    private SoldHistoryActivity openMyOrders() throws Exception {
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((android.support.v4.app.FragmentTabHost) tabs.findViewById(R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.my_orders_tv).performClick();
        Intent open = nextStarted(SoldHistoryActivity.class);
        SoldHistoryActivity list = Robolectric.buildActivity(SoldHistoryActivity.class, open).setup().get();
        waitFor(() -> withText(list.getWindow().getDecorView(), "2026-12-20 09:30") != null);
        return list;
    }

    /** U-J27: the list shows each order's state; confirm receipt, appraise, cancel and the detail start from its rows. */
    @Test
    public void mySellOrdersList() throws Exception {
        order("1", "废纸");
        BackendServer.Order taken = order("2", "金属");
        order("3", "家电");
        order("6", "玻璃");
        logIn(CITIZEN);
        SoldHistoryActivity list = openMyOrders();
        View root = list.getWindow().getDecorView();
        assertNotNull(withText(row(root, "废纸"), "待接单"));
        assertNotNull(withText(row(root, "金属"), "进行中"));
        assertNotNull(withText(row(root, "家电"), "评价"));
        assertNotNull(withText(row(root, "玻璃"), "已取消"));
        assertNull(withText(row(root, "玻璃"), "取消订单"));

        withText(row(root, "金属"), "确认完成").performClick();
        waitFor(() -> "3".equals(taken.state));
        waitFor(() -> withText(row(root, "金属"), "评价") != null);
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());

        withText(row(root, "家电"), "评价").performClick();
        assertNotNull(shadowOf(list).getNextStartedActivityForResult().intent.getSerializableExtra("adjust"));
        withText(row(root, "废纸"), "取消订单").performClick();
        Intent cancel = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(OrderCancerDialogActivity.class.getName(), cancel.getComponent().getClassName());
        View first = row(root, "废纸");
        ListView listView = (ListView) first.getParent();
        int position = listView.getPositionForView(first);
        listView.performItemClick(first, position, listView.getItemIdAtPosition(position));
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SellDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.orders.get(0).id, detail.getStringExtra("orderId"));
    }
}

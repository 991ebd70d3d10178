/*
 * Drives the citizen's and the collector's order screens end to end under Robolectric, against the
 * orders held in the inherited server object. Each test seeds orders by adding them straight to
 * server.orders, logs a user in, then builds each next screen from the intent the previous screen
 * started, clicks its views and checks both the order fields on the server and the texts shown.
 * Results that screens send back are fed into their caller by hand with receiveResult, and the
 * main looper is then idled so the caller's reaction runs before anything is checked. Several
 * tests change a seeded order after the screen has loaded it, so the screen still offers a step
 * that the server then refuses.
 */
package com.dornedex.recycle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dornedex.recycle.activity.AppraiseActivity;
import com.dornedex.recycle.activity.addhistory.AddHistoryActivity;
import com.dornedex.recycle.activity.OrderCancerDialogActivity;
import com.dornedex.recycle.activity.OrderDetailActivity;
import com.dornedex.recycle.activity.RecoverHistoryActivity;
import com.dornedex.recycle.activity.RecoverHistoryDetailActivity;
import com.dornedex.recycle.activity.SellDetailActivity;
import com.dornedex.recycle.activity.SoldHistoryActivity;
import com.dornedex.recycle.activity.SoldHositoryTwoActivity;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.widget.pulltofresh.PullToRefreshListView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The order jobs of the user app (issue 12), through their screens, against the backend stand-in. */
@Config(qualifiers = "w360dp-h1600dp")
public class OrderJobsTest extends ServerTestBase {

    /** An order of the citizen in the given state, as booking and the recycler's steps leave it. */
    private BackendServer.Order order(String state, String types) {
        // The order is built field by field and added to the shared list, so later screens find it
        // through the same server calls the app makes. The returned object is that same live
        // entry, so tests can read what the app's calls wrote into it or change it mid-test.
        BackendServer.Order o = new BackendServer.Order();
        // The id comes from the list size, so ids are unique only while orders are added and never
        // removed. On an empty list the first order gets "900", the second "901", and so on.
        o.id = String.valueOf(900 + server.orders.size());
        // The order number is the fixed prefix followed by the id, so the order with id "901" gets
        // a number ending in 901.
        o.orderNumber = "2026121600000" + o.id;
        o.userId = server.userByPhone(CITIZEN).id;
        // An order in state "1" has no collector yet, so its grab user is empty. Any other state
        // is treated as taken by the seeded recycler.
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
        // This starts from whichever view withText returns for the text and relies on that view
        // sitting inside a list row.
        View view = withText(root, text);
        // The loop climbs parents until it reaches the view whose parent is the ListView, which is
        // the row itself. Searching inside that row keeps a label from matching a different
        // order's row.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** My sell orders, opened from the My tab, once the list is shown. */
    private SoldHistoryActivity openMyOrders(String shown) throws Exception {
        // The tab host is built fresh on every call, so a test can open the list a second time
        // after seeding more orders.
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((android.support.v4.app.FragmentTabHost) tabs.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Idling lets the switch to the fourth tab (index 3) attach its content before the button
        // inside it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.my_orders_tv).performClick();
        // The list screen is built from the intent the button actually started, so any extras the
        // tab puts on it reach the list.
        Intent open = nextStarted(SoldHistoryActivity.class);
        SoldHistoryActivity list = Robolectric.buildActivity(SoldHistoryActivity.class, open).setup().get();
        // The list loads asynchronously, so the method returns only once the given text appears;
        // callers pass a type name they seeded.
        waitFor(() -> withText(list.getWindow().getDecorView(), shown) != null);
        return list;
    }

    /** U-J27: the list shows each order's state; confirm receipt, appraise, cancel and the detail start from its rows; the second copy (opened by a push) lists them too. */
    @Test
    public void mySellOrdersList() throws Exception {
        // One order in each of the states "1", "2", "3" and "6", so every row shows a different
        // label and a different set of buttons.
        order("1", "废纸");
        BackendServer.Order taken = order("2", "金属");
        order("3", "家电");
        order("6", "玻璃");
        logIn(CITIZEN);
        SoldHistoryActivity list = openMyOrders("废纸");
        View root = list.getWindow().getDecorView();
        assertNotNull(withText(row(root, "废纸"), "待接单"));
        assertNotNull(withText(row(root, "金属"), "进行中"));
        assertNotNull(withText(row(root, "家电"), "评价"));
        assertNotNull(withText(row(root, "玻璃"), "已取消"));
        // The cancelled row must not offer the cancel button at all.
        assertNull(withText(row(root, "玻璃"), "取消订单"));

        withText(row(root, "金属"), "确认完成").performClick();
        // The server entry moves from state "2" to "3" only after the confirm call goes through.
        // The row then swaps its button for the appraise one, and a toast reports success.
        waitFor(() -> "3".equals(taken.state));
        waitFor(() -> withText(row(root, "金属"), "评价") != null);
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));

        withText(row(root, "家电"), "评价").performClick();
        // Each getNextStartedActivityForResult call takes the oldest intent not yet taken, so the
        // three clicks here must be checked in the order they were made.
        assertNotNull(shadowOf(list).getNextStartedActivityForResult().intent.getSerializableExtra("adjust"));
        withText(row(root, "废纸"), "取消订单").performClick();
        Intent cancel = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(OrderCancerDialogActivity.class.getName(), cancel.getComponent().getClassName());
        tap(root, "废纸");
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SellDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first order seeded in this test is the state "1" one, so index 0 is the row that was
        // tapped.
        assertEquals(server.orders.get(0).id, detail.getStringExtra("orderId"));

        // The second list screen is built from the intent a push would open and must show the same
        // orders, including the appraise button on the state "3" row.
        SoldHositoryTwoActivity second = Robolectric.buildActivity(SoldHositoryTwoActivity.class, pushOpens(SoldHositoryTwoActivity.class, null)).setup().get();
        waitFor(() -> withText(second.getWindow().getDecorView(), "玻璃") != null);
        assertNotNull(withText(row(second.getWindow().getDecorView(), "家电"), "评价"));
    }

    /** A booked order with a voice note, through the booking call, then taken by the seeded recycler. */
    private BackendServer.Order takenWithVoice() throws Exception {
        // The order goes through the booking call with type ids "1,3" and a note, so its voice
        // recording is stored as the booking leaves it.
        BackendServer.Order o = bookWithVoice("1,3", "旧报纸两捆");
        // Setting the state and the grab user directly marks the order as taken without any screen
        // calling the server.
        o.state = "2";
        o.grabUserId = server.userByPhone(RECYCLER).id;
        return o;
    }

    /** U-J28: the detail shows the taken order, plays its voice note, calls the collector, confirms receipt and appraises inline; the list follows. */
    @Test
    public void sellOrderDetail() throws Exception {
        logIn(CITIZEN);
        // With the call permission granted, the call button starts an intent whose data is the
        // collector's tel: URI instead of being stopped.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // ShadowMediaPlayer needs media info for every source it is given, so any source is
        // reported as 1000 ms long and the play button can prepare the downloaded note.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BackendServer.Order o = takenWithVoice();
        // The list is awaited on the type names that the booking with type ids 1 and 3 produced.
        SoldHistoryActivity list = openMyOrders("废纸,金属");
        View root = list.getWindow().getDecorView();
        tap(root, "废纸,金属");
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        ActivityController<SellDetailActivity> controller = Robolectric.buildActivity(SellDetailActivity.class, open.intent).setup();
        SellDetailActivity detail = controller.get();
        View page = detail.getWindow().getDecorView();
        waitFor(() -> withText(page, "张师傅") != null);
        assertNotNull(withText(page, "进行中"));
        assertNotNull(withText(page, RECYCLER));

        detail.findViewById(R.id.cancer_btn_order_d_call).performClick();
        assertEquals("tel:" + RECYCLER, shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.confirm_btn_order_completed).performClick();
        waitFor(() -> "3".equals(o.state));
        // After the confirm, the state "3" order shows the inline appraisal block, which holds the
        // voice button checked next.
        waitFor(() -> detail.findViewById(R.id.sold_d_aj_rl).isShown());
        assertTrue(detail.findViewById(R.id.sold_detail_bo_record).isShown());
        detail.findViewById(R.id.sold_detail_bo_record).performClick();
        // The fetched note is saved under the directory FileHelper.createSDDir returns, named by
        // order id plus ".amr". For an order with id "900" that is 900.amr, and its bytes must
        // equal the booked VOICE.
        File played = new File(FileHelper.createSDDir("juyouim"), o.id + ".amr");
        waitFor(() -> played.exists() && played.length() > 0);
        assertArrayEquals(VOICE, Files.readAllBytes(played.toPath()));
        ViewGroup stars = (ViewGroup) detail.findViewById(R.id.mans_room_ratingbar_sold);
        // Clicking child 3 of the rating bar gives four stars, which is why the server value is
        // checked as "4" below.
        stars.getChildAt(3).performClick();
        ((EditText) detail.findViewById(R.id.aa_ml_editText_sold)).setText("准时上门，称重公道");
        detail.findViewById(R.id.sold_detail_sure).performClick();
        waitFor(() -> "2".equals(o.appraiseState));
        assertEquals("4", o.value);
        assertEquals("准时上门，称重公道", o.appraisalContent);
        // After the appraisal is accepted, the detail switches to the finished layout.
        waitFor(() -> detail.findViewById(R.id.d_sold_detail_ll).isShown());

        detail.findViewById(R.id.head_come_back_ll).performClick();
        // Pressing back on the detail sets its result. Handing that result to the list makes the
        // list reload, so its row then shows the finished label.
        shadowOf(list).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(row(root, "废纸,金属"), "已完成"));
    }

    /** Taps the word in the list row that shows the order's types and returns the screen it starts. */
    private static ShadowActivity.IntentForResult tapInRow(SoldHistoryActivity list, String types, String word) {
        // The word is searched only inside the row of the given types, then the screen it started
        // is taken off the list's queue of started activities.
        withText(row(list.getWindow().getDecorView(), types), word).performClick();
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /** U-J29: a reason is needed; the order is cancelled with reason and remark, the list shows it cancelled and the open-order gate opens; a cancel from the detail reaches the list too. */
    @Test
    public void cancelOrderWithReason() throws Exception {
        BackendServer.Order open = order("1", "废纸");
        logIn(CITIZEN);
        // The static open-order flag is set before the cancel so the test can see that the cancel
        // clears it.
        BaseActivity.hasOrder = true;
        SoldHistoryActivity list = openMyOrders("废纸");
        ShadowActivity.IntentForResult start = tapInRow(list, "废纸", "取消订单");
        OrderCancerDialogActivity dialog = Robolectric.buildActivity(OrderCancerDialogActivity.class, start.intent).setup().get();
        View page = dialog.getWindow().getDecorView();
        // Confirming with no reason chosen is refused on the screen with a toast; the server is
        // not asked.
        dialog.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        withText(page, "回收员迟迟未上门").performClick();
        ((EditText) dialog.findViewById(R.id.cancer_ed_id)).setText("改天再约");
        dialog.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        waitFor(() -> dialog.isFinishing());
        // The cancel leaves the server entry in state "6" with the code of the tapped reason and
        // the typed remark.
        assertEquals("6", open.state);
        assertEquals("2", open.cancelReason);
        assertEquals("改天再约", open.cancelExplain);
        shadowOf(list).receiveResult(start.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(row(list.getWindow().getDecorView(), "废纸"), "已取消"));
        assertFalse(BaseActivity.hasOrder);

        // The second half seeds a taken order and opens a fresh list, so the cancel starts from
        // the detail instead of from a row.
        BackendServer.Order other = order("2", "塑料");
        list = openMyOrders("塑料");
        tap(list.getWindow().getDecorView(), "塑料");
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        SellDetailActivity detail = Robolectric.buildActivity(SellDetailActivity.class, toDetail.intent).setup().get();
        // The detail's cancel button shows only once the order is loaded, so it is awaited before
        // the click.
        waitFor(() -> detail.findViewById(R.id.cancer_btn_order_d).isShown());
        detail.findViewById(R.id.cancer_btn_order_d).performClick();
        ShadowActivity.IntentForResult fromDetail = shadowOf(detail).getNextStartedActivityForResult();
        OrderCancerDialogActivity again = Robolectric.buildActivity(OrderCancerDialogActivity.class, fromDetail.intent).setup().get();
        // Here the remark is left empty, so a reason alone is enough to cancel.
        withText(again.getWindow().getDecorView(), "其他原因").performClick();
        again.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        waitFor(() -> "6".equals(other.state));
        waitFor(() -> again.isFinishing());
        // The cancel dialog's result goes to the detail, which must show the cancelled label
        // itself. The detail's own result then goes to the list.
        shadowOf(detail).receiveResult(fromDetail.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertNotNull(withText(detail.getWindow().getDecorView(), "已取消"));
        detail.findViewById(R.id.head_come_back_ll).performClick();
        shadowOf(list).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(row(list.getWindow().getDecorView(), "塑料"), "已取消"));
    }

    /** U-J30: stars and a comment are needed; the appraisal is kept with its stars and text and the list shows the order finished. */
    @Test
    public void appraiseFinishedOrder() throws Exception {
        BackendServer.Order received = order("3", "家电");
        logIn(CITIZEN);
        SoldHistoryActivity list = openMyOrders("家电");
        ShadowActivity.IntentForResult start = tapInRow(list, "家电", "评价");
        AppraiseActivity appraise = Robolectric.buildActivity(AppraiseActivity.class, start.intent).setup().get();
        // Validation runs in a fixed order: stars first, then the comment. So the first click
        // warns about stars and the second, with stars chosen, warns about the text.
        appraise.findViewById(R.id.aa_adjumets_recode).performClick();
        assertEquals("请选择评价星级", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) appraise.findViewById(R.id.comment_dialog__grade_bar)).getChildAt(4).performClick();
        appraise.findViewById(R.id.aa_adjumets_recode).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) appraise.findViewById(R.id.aa_ml_editText)).setText("师傅很专业");
        appraise.findViewById(R.id.aa_adjumets_recode).performClick();
        waitFor(() -> appraise.isFinishing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // A successful appraisal moves the order from state "3" to "4" and closes the screen.
        assertEquals("4", received.state);
        assertEquals("5", received.value);
        assertEquals("师傅很专业", received.appraisalContent);
        shadowOf(list).receiveResult(start.intent, shadowOf(appraise).getResultCode(), shadowOf(appraise).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(row(list.getWindow().getDecorView(), "家电"), "已完成"));
    }

    /** U-J27, U-J29, U-J30 refusals: the server's message shows and the screens keep the order as it was. */
    @Test
    public void orderStepsTheServerRefuses() throws Exception {
        BackendServer.Order waiting = order("1", "废纸");
        BackendServer.Order taken = order("2", "金属");
        BackendServer.Order received = order("3", "家电");
        logIn(CITIZEN);
        SoldHistoryActivity list = openMyOrders("废纸");
        // Changing the state after the list has loaded leaves the row's cancel button in place,
        // while the server now holds the order as received and refuses the cancel.
        waiting.state = "3";
        ShadowActivity.IntentForResult start = tapInRow(list, "废纸", "取消订单");
        OrderCancerDialogActivity dialog = Robolectric.buildActivity(OrderCancerDialogActivity.class, start.intent).setup().get();
        withText(dialog.getWindow().getDecorView(), "暂时不需要回收了").performClick();
        dialog.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        waitFor(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // A refused step keeps the dialog open, so the user can see the server's message and try
        // again.
        assertFalse(dialog.isFinishing());

        // The taken order is cancelled on the server behind the list's back, so the confirm is
        // refused and the row keeps its earlier label.
        taken.state = "6";
        withText(row(list.getWindow().getDecorView(), "金属"), "确认完成").performClick();
        waitFor(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(withText(row(list.getWindow().getDecorView(), "金属"), "进行中"));

        // Marking the order already appraised makes the server refuse the appraisal, and the
        // screen stays open.
        received.appraiseState = "2";
        start = tapInRow(list, "家电", "评价");
        AppraiseActivity appraise = Robolectric.buildActivity(AppraiseActivity.class, start.intent).setup().get();
        ((ViewGroup) appraise.findViewById(R.id.comment_dialog__grade_bar)).getChildAt(2).performClick();
        ((EditText) appraise.findViewById(R.id.aa_ml_editText)).setText("好");
        appraise.findViewById(R.id.aa_adjumets_recode).performClick();
        waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(appraise.isFinishing());
    }

    /** U-J37: a push opens a collector's order detail; off duty he is asked to go on duty, then takes the order, calls, confirms it and plays its voice note; another he ignores. */
    @Test
    public void collectorOrderDetail() throws Exception {
        // The voice order is booked as the citizen before switching to the recycler, and is then
        // reset to state "1" with no collector so it can be taken.
        logIn(CITIZEN);
        BackendServer.Order o = takenWithVoice();
        o.state = "1";
        o.grabUserId = "";
        BackendServer.Order other = order("1", "家电");
        BackendServer.User recycler = server.userByPhone(RECYCLER);
        // With work status "2" the take button first shows the duty dialog. Confirming it sets the
        // status to "1", and only a second click takes the order.
        recycler.workStatus = "2";
        logIn(RECYCLER);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<OrderDetailActivity> shown = Robolectric.buildActivity(OrderDetailActivity.class, pushOpens(OrderDetailActivity.class, o.id)).setup();
        OrderDetailActivity detail = shown.get();
        View page = detail.getWindow().getDecorView();
        waitFor(() -> withText(page, "废纸,金属") != null);
        assertNotNull(withText(page, "待接单"));
        assertNotNull(withText(page, "旧报纸两捆"));

        detail.findViewById(R.id.order_detail_getOrder).performClick();
        Dialog duty = ShadowDialog.getLatestDialog();
        duty.findViewById(R.id.shangban_sure_tv).performClick();
        // Both the status change and the dialog closing are awaited before the second click, so
        // that click reaches the take call and not the dialog again.
        waitFor(() -> "1".equals(recycler.workStatus) && !duty.isShowing());
        detail.findViewById(R.id.order_detail_getOrder).performClick();
        waitFor(() -> "2".equals(o.state));
        assertEquals(recycler.id, o.grabUserId);
        waitFor(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.order_detail_bo_record_play).performClick();
        // The collector's screen saves the note under the same directory and file name as the
        // citizen's detail does.
        File played = new File(FileHelper.createSDDir("juyouim"), o.id + ".amr");
        waitFor(() -> played.exists() && played.length() > 0);

        // The screen is paused and resumed before the call button is looked for; the wait below
        // then needs that button to be shown.
        shown.pause().resume();
        waitFor(() -> detail.findViewById(R.id.order_detail_call).isShown());
        detail.findViewById(R.id.order_detail_call).performClick();
        assertEquals("tel:" + CITIZEN, shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.sold_detail_sure_sure).performClick();
        waitFor(() -> "3".equals(o.state));
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second detail, built from a plain intent carrying only the order id, is used for the
        // ignore path.
        Intent second = new Intent(app, OrderDetailActivity.class).putExtra("orderId", other.id);
        OrderDetailActivity ignore = Robolectric.buildActivity(OrderDetailActivity.class, second).setup().get();
        waitFor(() -> withText(ignore.getWindow().getDecorView(), "家电") != null);
        ignore.findViewById(R.id.sold_detail_sure_cancer).performClick();
        // Ignoring records the recycler's id on the order while leaving its state alone.
        waitFor(() -> other.ignoredBy.contains(recycler.id));
        waitFor(() -> "已忽略该订单".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** U-J38: the collector's recovery history lists his received orders; one item shows its appraisal; a lost session shows no data. */
    @Test
    public void collectorRecoveryHistory() throws Exception {
        BackendServer.Order done = order("4", "家电");
        // The finished order carries a full appraisal, so its history detail has a comment to
        // show.
        done.appraiseState = "2";
        done.value = "4";
        done.appraisalContent = "师傅很专业";
        done.appraisalTime = "2026-12-20 12:00:00";
        done.conpleteTime = "2026-12-20 10:00:00";
        order("3", "金属");
        order("1", "废纸");
        logIn(RECYCLER);
        RecoverHistoryActivity history = Robolectric.buildActivity(RecoverHistoryActivity.class, pushOpens(RecoverHistoryActivity.class, null)).setup().get();
        View root = history.getWindow().getDecorView();
        waitFor(() -> withText(root, "家电") != null);
        assertNotNull(withText(root, "金属"));
        // Only the orders in states "4" and "3" are listed; the state "1" order is not.
        assertNull(withText(root, "废纸"));
        tap(root, "家电");
        Intent open = shadowOf(history).getNextStartedActivity();
        RecoverHistoryDetailActivity detail = Robolectric.buildActivity(RecoverHistoryDetailActivity.class, open).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "师傅很专业") != null);
        assertNotNull(withText(detail.getWindow().getDecorView(), "李阿姨"));

        // Clearing the recycler's token on the server makes the next screen's load fail, and that
        // screen shows the no-more-data toast.
        server.userByPhone(RECYCLER).tokenId = "";
        Robolectric.buildActivity(RecoverHistoryActivity.class).setup();
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** U-J43: the my-orders host, opened by a push, lists the orders with their state and collector; a row opens its detail. */
    @Test
    public void myOrdersHost() throws Exception {
        order("2", "金属");
        order("6", "废纸");
        logIn(CITIZEN);
        AddHistoryActivity host = Robolectric.buildActivity(AddHistoryActivity.class, pushOpens(AddHistoryActivity.class, null)).setup().get();
        View root = host.getWindow().getDecorView();
        waitFor(() -> withText(root, "金属  进行中") != null);
        assertNotNull(withText(root, "2026-12-20 09:30  回收员：张师傅"));
        assertNotNull(withText(root, "废纸  已取消"));
        tap(root, "金属  进行中");
        assertEquals(server.orders.get(0).id, nextStarted(SellDetailActivity.class).getStringExtra("orderId"));
    }

    /** U-J38: a later page that fails ends the pull, and the next pull asks for that page again. */
    @Test
    public void recoveryHistoryRetriesAFailedPage() throws Exception {
        // Nine received orders are seeded, named by index 0 to 8, so the history has more than its
        // first screenful to load.
        for (int i = 0; i < 9; i++) {
            order("3", "纸" + i);
        }
        logIn(RECYCLER);
        RecoverHistoryActivity history = Robolectric.buildActivity(RecoverHistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        // The first load must show the newest name, index 8, while the oldest, index 0, is not yet
        // required.
        waitFor(() -> withText(root, "纸8") != null);
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.recov_his_c_title_list_pull_to_refresh_listview);
        BackendServer.User me = server.userByPhone(RECYCLER);
        String token = me.tokenId;
        // The token is cleared only for the next pull, so the request for the following page fails
        // while the first page stays on screen.
        me.tokenId = "";
        // Pulling the list by -300 asks for the next page.
        pull(list, -300);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // With the token restored, the next pull must ask for the same page again. Otherwise the
        // rows with index 0 and 1 would never arrive.
        me.tokenId = token;
        pull(list, -300);
        waitFor(() -> withText(root, "纸0") != null);
        assertNotNull(withText(root, "纸1"));
    }

    /** U-J37: a voice note that cannot be fetched can be asked for again; the closed detail leaves no listener on the app's location client. */
    @Test
    public void collectorDetailRetriesALostVoiceNoteAndLetsGoOfTheFix() throws Exception {
        BackendServer.Order o = order("1", "家电");
        // The recording path points at a file the server does not hold, so fetching the note
        // fails.
        o.recordingPath = "/upload/record/lost.amr";
        logIn(RECYCLER);
        // The listener count is taken before the screen opens, so the test can compare it with the
        // count after the screen is destroyed.
        int listeners = locationListeners();
        ActivityController<OrderDetailActivity> shown = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderId", o.id)).setup();
        OrderDetailActivity detail = shown.get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "家电") != null);
        View play = detail.findViewById(R.id.order_detail_bo_record_play);
        play.performClick();
        waitFor(() -> detail.getString(R.string.down_error).equals(ShadowToast.getTextOfLatestToast()));
        // Idling runs whatever the failure posted to the main thread before the button is checked.
        // It must still be clickable so the user can try again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isClickable());
        // Taking the screen through pause, stop and destroy must leave the location client with
        // exactly as many listeners as it had before.
        shown.pause().stop().destroy();
        assertEquals(listeners, locationListeners());
    }

    /** U-J28: a voice note that cannot be fetched shows the failure, and its button can be tapped again. */
    @Test
    public void voiceNoteThatFailsCanBeRetried() throws Exception {
        BackendServer.Order o = order("3", "废纸");
        o.recordingPath = "/upload/record/lost.amr";
        logIn(CITIZEN);
        // The detail is opened straight from an intent with only the order id, the same extra the
        // list puts on it.
        Intent open = new Intent(app, SellDetailActivity.class).putExtra("orderId", o.id);
        SellDetailActivity detail = Robolectric.buildActivity(SellDetailActivity.class, open).setup().get();
        View play = detail.findViewById(R.id.sold_detail_bo_record);
        waitFor(() -> play.isShown());
        play.performClick();
        // The citizen's detail shows its own failure text, and its play button must stay
        // clickable.
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(play.isClickable());
    }
}

/*
 * Drives the order screens of both the citizen and the recycler through Robolectric, against the
 * test backend of ServerTestBase. There, each booking is one Order object whose state the tests
 * read after every step: "2" once taken, "3" once the recycler confirms receipt, "4" once rated
 * and "6" once cancelled. Tests switch the signed-in side with logIn, move orders forward with API
 * calls or helpers, then open a screen as a push would and act on its views. playVoice and
 * playAfterFailedDownload hold the download-and-play checks shared by three detail screens.
 */
package com.lorlebex.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.api.CancerOrderAPI;
import com.lorlebex.recovery.api.ChangeBanSateAPI;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.RecoverSSAPI;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.activity.AdjustMentActivity;
import com.lorlebex.recovery.ui.activity.OrderCancerDialogActivity;
import com.lorlebex.recovery.ui.activity.OrderDetailActivity;
import com.lorlebex.recovery.ui.activity.RecovHisotoryActivity;
import com.lorlebex.recovery.ui.activity.RecovHistoryDetailActivity;
import com.lorlebex.recovery.ui.activity.SellDetaiActivity;
import com.lorlebex.recovery.ui.activity.SoldHositoryActivity;
import com.lorlebex.recovery.ui.activity.SoldHositoryTwoActivity;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.view.AdjustRatBarView;

import com.widget.pulltofresh.PullToRefreshListView;
import com.widget.pulltofresh.PullToRefreshSwipeListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The older order screens of both sides, on the backend stand-in's one order state machine. */
public class OldOrderJobsTest extends ServerTestBase {

    /** Presses the voice button and waits until the note, downloaded from the backend, has played. */
    private static void playVoice(View button, String recordingPath) throws Exception {
        // The local copy is named after the last path segment of recordingPath: for example,
        // a/b/n.amr becomes n.amr inside the juyouim directory.
        File local = new File(FileHelper.createSDDir("juyouim"), recordingPath.substring(recordingPath.lastIndexOf('/') + 1));
        // Registers a 500 ms duration with no preparation delay for that local path, so
        // Robolectric's shadow player has media info for the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        button.performClick();
        // Done when the file holds exactly the uploaded VOICE bytes and the button can be clicked
        // again.
        waitFor(() -> local.exists() && Arrays.equals(VOICE, Files.readAllBytes(local.toPath())) && button.isClickable());
    }

    /** R-J16, R-J17: the recycler opens an order, goes on duty when asked, takes it, calls, plays the note and confirms. */
    @Test
    public void recyclerTakesAnOrderFromItsDetail() throws Exception {
        // The recycler goes off duty through the API, then logs in again so that the stored
        // re_state is "2" before the order detail opens.
        logIn(CITIZEN);
        BackendServer.Order order = bookWithVoice("3", "楼下有旧铁架");
        logIn(RECYCLER);
        call(h -> ChangeBanSateAPI.changeBanSate(token(), me(), "2", h));
        logIn(RECYCLER);
        assertEquals("2", PrefsUtil.getString("re_state", null));
        ActivityController<OrderDetailActivity> controller =
                Robolectric.buildActivity(OrderDetailActivity.class, pushOpens(OrderDetailActivity.class, order.id)).setup();
        OrderDetailActivity detail = controller.get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> withText(root, "金属") != null);
        assertNotNull(withText(root, "待接单"));
        assertNotNull(withText(root, "楼下有旧铁架"));
        assertNotNull(withText(root, "李阿姨"));

        // Grabbing while off duty first shows the on-duty dialog. Confirming it sets state "1"
        // both locally and on the backend, and sends a com.lorlebex.message broadcast with btn
        // "1".
        detail.findViewById(R.id.order_detail_getOrder).performClick();
        Dialog onDuty = ShadowDialog.getLatestDialog();
        assertTrue(onDuty.isShowing());
        onDuty.findViewById(R.id.shangban_sure_tv).performClick();
        waitFor(() -> !onDuty.isShowing());
        assertEquals("1", PrefsUtil.getString("re_state", null));
        assertEquals("1", server.userByPhone(RECYCLER).workStatus);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.lorlebex.message", broadcast.getAction());
        assertEquals("1", broadcast.getStringExtra("btn"));

        // The second press takes the order: the backend moves it to state "2" with this recycler
        // as grabUserId.
        detail.findViewById(R.id.order_detail_getOrder).performClick();
        waitFor(() -> withText(root, "已接单") != null);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", order.state);
        assertEquals(server.userByPhone(RECYCLER).id, order.grabUserId);

        // Pausing and resuming reloads the detail, which then shows the call and confirm section
        // of a taken order.
        controller.pause().resume();
        waitFor(() -> detail.findViewById(R.id.order_d_get_order_call_adjust).isShown());
        detail.findViewById(R.id.order_detail_call).performClick();
        // The call button starts a dial intent with the citizen's phone number.
        assertEquals("tel:" + CITIZEN, shadowOf(detail).getNextStartedActivity().getData().toString());
        playVoice(detail.findViewById(R.id.order_detail_bo_record_play), order.recordingPath);
        // Confirming receipt moves the order to "3" and shows a success toast.
        detail.findViewById(R.id.sold_detail_sure_sure).performClick();
        waitFor(() -> "3".equals(order.state));
        waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** R-J16 refusals: ignoring hides an order; one the citizen has cancelled cannot be taken. */
    @Test
    public void recyclerIgnoresOrCannotTakeACancelledOrder() throws Exception {
        logIn(CITIZEN);
        BackendServer.Order ignored = book();
        BackendServer.Order cancelled = book();
        // The second order is cancelled by the citizen with reason "1" before the recycler ever
        // opens it.
        call(h -> CancerOrderAPI.cancerOrder(token(), cancelled.id, "1", "", h));
        logIn(RECYCLER);
        OrderDetailActivity first = Robolectric.buildActivity(OrderDetailActivity.class, pushOpens(OrderDetailActivity.class, ignored.id)).setup().get();
        waitFor(() -> withText(first.getWindow().getDecorView(), "废纸") != null);
        // Ignoring records the recycler's id in the order's ignoredBy set.
        first.findViewById(R.id.sold_detail_sure_cancer).performClick();
        waitFor(() -> "已忽略该订单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ignored.ignoredBy.contains(server.userByPhone(RECYCLER).id));
        OrderDetailActivity second = Robolectric.buildActivity(OrderDetailActivity.class, pushOpens(OrderDetailActivity.class, cancelled.id)).setup().get();
        // Grabbing the cancelled order fails, and the order stays in state "6".
        second.findViewById(R.id.order_detail_getOrder).performClick();
        waitFor(() -> "抢单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", cancelled.state);
    }

    /**
     * Opens the citizen's order list as a push would, with no order id.
     */
    private SoldHositoryActivity openSellList() throws Exception {
        return Robolectric.buildActivity(SoldHositoryActivity.class, pushOpens(SoldHositoryActivity.class, null)).setup().get();
    }

    /** R-J18: the citizen's orders, newest first, seven a page; the next page comes with a pull up; a row opens its detail. */
    @Test
    public void citizenSeesHisOrdersPaged() throws Exception {
        // Seven plain orders plus one taken order make eight. The adapter counts one extra row, so
        // count - 1 == 7 is the first page of seven, newest first, with the taken order on top
        // shown as in progress.
        logIn(CITIZEN);
        for (int i = 0; i < 7; i++) {
            book();
        }
        BackendServer.Order taken = bookWithVoice("3", "楼下有旧铁架");
        logIn(RECYCLER);
        call(h -> GetOrderAPI.GetOrderAgain(token(), me(), taken.id, h));
        logIn(CITIZEN);
        SoldHositoryActivity list = openSellList();
        PullToRefreshSwipeListView rows = (PullToRefreshSwipeListView) list.findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
        waitFor(() -> withText(rows, "金属") != null);
        assertNotNull(withText(rows, "进行中"));
        assertEquals(7, rows.getRefreshableView().getAdapter().getCount() - 1);
        // Selecting row 7 scrolls to the end of the list, so the upward pull of -300 px asks for
        // the next page, bringing the count to 8.
        rows.getRefreshableView().setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        pull(rows, -300);
        waitFor(() -> rows.getRefreshableView().getAdapter().getCount() - 1 == 8);
        // Position 1 is the first order after the header, which is the taken one. Its detail is
        // started for result, with the order id under orderId.
        rows.getRefreshableView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SellDetaiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(taken.id, detail.getStringExtra("orderId"));

        // SoldHositoryTwoActivity lists the same orders, and its list is found under the same view
        // id.
        SoldHositoryTwoActivity two = Robolectric.buildActivity(SoldHositoryTwoActivity.class,
                pushOpens(SoldHositoryTwoActivity.class, null)).setup().get();
        View twoRows = two.findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
        waitFor(() -> withText(twoRows, "进行中") != null);
    }

    /** R-J19: one received order: the recycler's name, the voice note, an inline rating; an open one offers cancelling. */
    @Test
    public void citizenRatesInlineAndPlaysTheNote() throws Exception {
        logIn(CITIZEN);
        // Books a voice order that will be received and rated, and a scheduled order of type "2"
        // that stays open; the open one is the last entry in server.orders.
        BackendServer.Order order = bookWithVoice("3", "楼下有旧铁架");
        call(h -> RecoverSSAPI.sendSSRecoveryInfo("", "2", token(), "31.2290", "121.4800", "上海市黄浦区西藏中路18号",
                "1", "2030-01-02 09:00-12:00", null, "", h));
        BackendServer.Order open = server.orders.get(server.orders.size() - 1);
        takeAndConfirm(order);
        SellDetaiActivity detail = Robolectric.buildActivity(SellDetaiActivity.class, pushOpens(SellDetaiActivity.class, order.id)).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> withText(root, "张师傅") != null);
        assertNotNull(withText(root, RECYCLER));
        assertNotNull(withText(root, order.orderNumber));
        playVoice(detail.findViewById(R.id.sold_detail_bo_record), order.recordingPath);
        ((ViewGroup) detail.findViewById(R.id.mans_room_ratingbar_sold)).getChildAt(3).performClick();
        ((EditText) detail.findViewById(R.id.aa_ml_editText_sold)).setText("来得很及时");
        // Tapping star child index 3 gives rating "4" (index + 1). Sending it with the text
        // completes the order in state "4", which the screen then shows.
        detail.findViewById(R.id.sold_detail_sure).performClick();
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", order.value);
        assertEquals("来得很及时", order.appraisalContent);
        assertEquals("4", order.state);
        assertNotNull(withText(root, "已完成"));

        // The open order shows that it is waiting to be taken, along with its slot. Its cancel
        // button starts OrderCancerDialogActivity for result with request code 101 and the order
        // id.
        SellDetaiActivity second = Robolectric.buildActivity(SellDetaiActivity.class, pushOpens(SellDetaiActivity.class, open.id)).setup().get();
        waitFor(() -> withText(second.getWindow().getDecorView(), "待接单") != null);
        assertNotNull(withText(second.getWindow().getDecorView(), "2030-01-02 09:00-12:00"));
        second.findViewById(R.id.cancer_btn_order_d).performClick();
        ShadowActivity.IntentForResult cancel = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(OrderCancerDialogActivity.class.getName(), cancel.intent.getComponent().getClassName());
        assertEquals(open.id, cancel.intent.getStringExtra("orderId"));
        assertEquals(101, cancel.requestCode);
    }

    /** R-J20: the 评价 button of a received order opens the rating screen; its stars and words reach the recycler. */
    @Test
    public void citizenRatesTheRecyclerFromTheList() throws Exception {
        // The list's rating button starts AdjustMentActivity for result. Star child 4 gives "5",
        // and the screen finishes with result code 3.
        logIn(CITIZEN);
        BackendServer.Order order = book();
        takeAndConfirm(order);
        SoldHositoryActivity list = openSellList();
        View rows = list.findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
        waitFor(() -> withText(rows, "评价") != null);
        withText(rows, "评价").performClick();
        ShadowActivity.IntentForResult rate = shadowOf(list).getNextStartedActivityForResult();
        ActivityController<AdjustMentActivity> controller = Robolectric.buildActivity(AdjustMentActivity.class, rate.intent).setup();
        AdjustMentActivity adjust = controller.get();
        ((ViewGroup) adjust.findViewById(R.id.mans_room_ratingbar_ajust)).getChildAt(4).performClick();
        ((EditText) adjust.findViewById(R.id.aa_ml_editText)).setText("服务周到");
        adjust.findViewById(R.id.aa_adjumets_recode).performClick();
        waitFor(adjust::isFinishing);
        assertEquals("5", order.value);
        assertEquals("服务周到", order.appraisalContent);
        assertEquals(3, shadowOf(adjust).getResultCode());
        // Handing that result back to the list and idling makes the row show the order as
        // completed.
        shadowOf(list).receiveResult(rate.intent, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(rows, "已完成"));

        // A second rating screen for the same order is refused by the backend and stays open.
        AdjustMentActivity again = Robolectric.buildActivity(AdjustMentActivity.class, rate.intent).setup().get();
        again.findViewById(R.id.aa_adjumets_recode).performClick();
        waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /** R-J21: cancelling from the list asks for a reason; the order shows cancelled; a received one cannot be cancelled. */
    @Test
    public void citizenCancelsWithAReason() throws Exception {
        // The dialog refuses to send without a reason. The picked reason arrives as cancelReason
        // "3" with the typed explanation, and the order goes to state "6". Once the result is fed
        // back to the list, the row shows it as cancelled.
        logIn(CITIZEN);
        BackendServer.Order order = book();
        SoldHositoryActivity list = openSellList();
        View rows = list.findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
        waitFor(() -> withText(rows, "取消订单") != null);
        withText(rows, "取消订单").performClick();
        ShadowActivity.IntentForResult cancel = shadowOf(list).getNextStartedActivityForResult();
        OrderCancerDialogActivity dialog = Robolectric.buildActivity(OrderCancerDialogActivity.class, cancel.intent).setup().get();
        View root = dialog.getWindow().getDecorView();
        dialog.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        withText(root, "预约时间填错了").performClick();
        ((EditText) dialog.findViewById(R.id.cancer_ed_id)).setText("改到下周");
        dialog.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        waitFor(dialog::isFinishing);
        assertEquals("6", order.state);
        assertEquals("3", order.cancelReason);
        assertEquals("改到下周", order.cancelExplain);
        shadowOf(list).receiveResult(cancel.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(rows, "已取消"));

        // An order taken and then confirmed by the recycler through sureHaveOrder can no longer be
        // cancelled: the backend refuses and the dialog stays open.
        BackendServer.Order received = book();
        logIn(RECYCLER);
        call(h -> GetOrderAPI.GetOrderAgain(token(), me(), received.id, h));
        call(h -> GetOrderAPI.sureHaveOrder(token(), received.id, "31.2300", "121.4740", h));
        logIn(CITIZEN);
        OrderCancerDialogActivity late = Robolectric.buildActivity(OrderCancerDialogActivity.class,
                pushOpens(OrderCancerDialogActivity.class, received.id)).setup().get();
        withText(late.getWindow().getDecorView(), "暂时不需要回收了").performClick();
        late.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        waitFor(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(late.isFinishing());
    }

    /** R-J22: the recycler's history lists his received orders; an item shows its rating and plays its note. */
    @Test
    public void recyclerSeesHisRecoveryHistory() throws Exception {
        logIn(CITIZEN);
        BackendServer.Order order = bookWithVoice("3", "楼下有旧铁架");
        RecovHistoryDetailActivity detail = openRatedFromHistory(order);
        View root = detail.getWindow().getDecorView();
        assertNotNull(withText(root, "楼下有旧铁架"));
        // The recycler's history detail downloads and plays the same voice note as the citizen's
        // screen.
        playVoice(detail.findViewById(R.id.order_detail_bo_record_play_his), order.recordingPath);
    }

    /** The order taken, received and rated "分类很清楚", then opened by the recycler from his history. */
    private RecovHistoryDetailActivity openRatedFromHistory(BackendServer.Order order) throws Exception {
        // The order is rated 4 with a text. The history row at position 1, just after the header,
        // opens the detail, which is returned once that text shows.
        takeConfirmAndRate(order, "4", "分类很清楚");
        logIn(RECYCLER);
        RecovHisotoryActivity history = Robolectric.buildActivity(RecovHisotoryActivity.class,
                pushOpens(RecovHisotoryActivity.class, null)).setup().get();
        PullToRefreshListView rows = (PullToRefreshListView) history.findViewById(R.id.recov_his_c_title_list_pull_to_refresh_listview);
        waitFor(() -> withText(rows, "金属") != null);
        rows.getRefreshableView().performItemClick(null, 1, 1);
        RecovHistoryDetailActivity detail = Robolectric.buildActivity(RecovHistoryDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "分类很清楚") != null);
        return detail;
    }

    /** R-J18: with no order, the empty row takes a tap; a pull up that the server refuses is asked again by the next pull. */
    @Test
    public void sellListEmptyRowAndRefusedPullUp() throws Exception {
        // With no orders, the list shows its empty-state row, and a tap on that row is part of the
        // flow.
        logIn(CITIZEN);
        SoldHositoryActivity empty = openSellList();
        View none = empty.findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
        waitFor(() -> withText(none, "暂无数据") != null);
        tap(none, "暂无数据");

        // Eight orders give a first page of seven. With the token set to "expired", the backend
        // refuses page two and the loading progress must end. After the token is restored, the
        // next pull up asks for page two again and reaches 8.
        for (int i = 0; i < 8; i++) {
            book();
        }
        SoldHositoryActivity list = openSellList();
        PullToRefreshSwipeListView rows = (PullToRefreshSwipeListView) list.findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
        View progress = list.findViewById(R.id.loading_process_dialog_progressBar);
        waitFor(() -> rows.getRefreshableView().getAdapter() != null && rows.getRefreshableView().getAdapter().getCount() - 1 == 7);
        BackendServer.User me = server.userByPhone(CITIZEN);
        String token = me.tokenId;
        me.tokenId = "expired";
        rows.getRefreshableView().setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        pull(rows, -300);
        waitFor(() -> progress.getVisibility() == View.GONE);
        me.tokenId = token;
        pull(rows, -300);
        waitFor(() -> rows.getRefreshableView().getAdapter().getCount() - 1 == 8);
    }

    /** After a failed download (server out of reach) the play button takes a tap again and the note then plays. */
    private void playAfterFailedDownload(View button, String recordingPath) throws Exception {
        // The toast count is taken before the click so that the wait needs a new toast, not an
        // older one with the same text.
        int toasts = ShadowToast.shownToastCount();
        // Port 1 on the loopback address refuses the connection, so the download fails. BASE_URL
        // is a static field, and it is set back to the server before the second attempt.
        com.lorlebex.recovery.api.BaseAPI.BASE_URL = "http://127.0.0.1:1";
        button.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        com.lorlebex.recovery.api.BaseAPI.BASE_URL = server.getBaseUrl();
        // After the failure the button must be clickable again; the normal download and playback
        // then succeed.
        assertTrue(button.isClickable());
        playVoice(button, recordingPath);
    }

    /** R-J19: the citizen's order detail plays its note after a failed download. */
    @Test
    public void citizenPlaysTheNoteAfterAFailedDownload() throws Exception {
        logIn(CITIZEN);
        BackendServer.Order order = bookWithVoice("3", "楼下有旧铁架");
        SellDetaiActivity detail = Robolectric.buildActivity(SellDetaiActivity.class, pushOpens(SellDetaiActivity.class, order.id)).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), order.orderNumber) != null);
        playAfterFailedDownload(detail.findViewById(R.id.sold_detail_bo_record), order.recordingPath);
    }

    /** R-J22: the recycler's history detail plays its note after a failed download. */
    @Test
    public void recyclerPlaysTheNoteAfterAFailedDownload() throws Exception {
        logIn(CITIZEN);
        BackendServer.Order order = bookWithVoice("3", "楼下有旧铁架");
        RecovHistoryDetailActivity detail = openRatedFromHistory(order);
        playAfterFailedDownload(detail.findViewById(R.id.order_detail_bo_record_play_his), order.recordingPath);
    }

    /** R-J21: the reason picked last is the one sent, after the user changed his mind. */
    @Test
    public void citizenCancelsWithTheReasonPickedLast() throws Exception {
        // Picking one reason and then another sends the later one, code "3".
        logIn(CITIZEN);
        BackendServer.Order order = book();
        OrderCancerDialogActivity dialog = Robolectric.buildActivity(OrderCancerDialogActivity.class,
                pushOpens(OrderCancerDialogActivity.class, order.id)).setup().get();
        View root = dialog.getWindow().getDecorView();
        withText(root, "暂时不需要回收了").performClick();
        withText(root, "预约时间填错了").performClick();
        dialog.findViewById(R.id.shangban_sure_tv_order_not).performClick();
        waitFor(dialog::isFinishing);
        assertEquals("6", order.state);
        assertEquals("3", order.cancelReason);
    }

    /** R-J22: a next page that the server refuses ends the pull; the next pull up asks that page again. */
    @Test
    public void recyclerHistoryRetriesARefusedPage() throws Exception {
        logIn(RECYCLER);
        for (int i = 0; i < 8; i++) {
            // Eight orders already received ("3") by this recycler are put straight into the
            // backend, skipping the booking flow.
            BackendServer.Order order = new BackendServer.Order();
            order.id = "h" + i;
            order.orderNumber = "NO" + i;
            order.userId = server.userByPhone(CITIZEN).id;
            order.grabUserId = me();
            order.state = "3";
            server.orders.add(order);
        }
        RecovHisotoryActivity history = Robolectric.buildActivity(RecovHisotoryActivity.class,
                pushOpens(RecovHisotoryActivity.class, null)).setup().get();
        PullToRefreshListView rows = (PullToRefreshListView) history.findViewById(R.id.recov_his_c_title_list_pull_to_refresh_listview);
        waitFor(() -> rows.getRefreshableView().getAdapter() != null && rows.getRefreshableView().getAdapter().getCount() - 1 == 7);
        // An empty token makes page two fail: the screen shows its no-data toast and leaves no
        // loading footer. After the token is restored, the next pull up loads the eighth order.
        server.userByPhone(RECYCLER).tokenId = "";
        rows.getRefreshableView().setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        pull(rows, -300);
        waitFor(() -> history.getString(R.string.sell_detail_is_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(withText(rows, "正在加载…"));
        server.userByPhone(RECYCLER).tokenId = token();
        pull(rows, -300);
        waitFor(() -> rows.getRefreshableView().getAdapter().getCount() - 1 == 8);
    }

    /** R-J19: the stars to tap read none before a tap; a one-star rating given inline shows one lit star. */
    @Test
    public void oneStarGivenInlineShowsOneLitStar() throws Exception {
        // Before any tap, the tap-to-rate bar reads 0. Child 0 gives rating "1", and the displayed
        // bar ad_info__room_ratingbar then lights its first star with star_2.
        logIn(CITIZEN);
        BackendServer.Order order = book();
        takeAndConfirm(order);
        SellDetaiActivity detail = Robolectric.buildActivity(SellDetaiActivity.class, pushOpens(SellDetaiActivity.class, order.id)).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "张师傅") != null);
        AdjustRatBarView stars = (AdjustRatBarView) detail.findViewById(R.id.mans_room_ratingbar_sold);
        assertEquals(0, stars.getCurrentBar());
        stars.getChildAt(0).performClick();
        ((EditText) detail.findViewById(R.id.aa_ml_editText_sold)).setText("还可以");
        detail.findViewById(R.id.sold_detail_sure).performClick();
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", order.value);
        ImageView first = (ImageView) ((ViewGroup) detail.findViewById(R.id.ad_info__room_ratingbar)).getChildAt(0);
        assertEquals(R.drawable.star_2, shadowOf(first.getDrawable()).getCreatedFromResId());
    }
}

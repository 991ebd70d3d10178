/*
 * Exercises the settings, message-centre, push, feedback, about, network-warning and dialog
 * screens of both screen sets under Robolectric, then checks what they show, what they start and
 * what the test server stores. push builds a notification payload that the PushAgent delivers,
 * addMessages puts messages into the server's list, and rows reads the data rows of a
 * pull-to-refresh list without its header and footer. dialog builds DialogActivity in a given mode
 * so that each button's target can be checked. Most checks wait with waitFor, because server calls
 * and toasts arrive asynchronously.
 */
package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dornedex.recycle.activity.AboutActivity;
import com.dornedex.recycle.activity.AdviceActivity;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.MessageActivity;
import com.dornedex.recycle.activity.NewLoginActivity;
import com.dornedex.recycle.activity.SetingsActivity;
import com.dornedex.recycle.activity.SettingsActivity;
import com.dornedex.recycle.activity.SoldHistoryActivity;
import com.dornedex.recycle.activity.UserInfoActivity;
import com.dornedex.recycle.activity.UserProvisionActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.view.SwitchView;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.activity.AdviceForYouActivity;
import com.lorlebex.recovery.ui.activity.MoreSetActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.widget.pulltofresh.PullToRefreshSwipeListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings, messages, push and dialogs of the user app, through its screens, against the backend stand-in. */
public class SettingsJobsTest extends ServerTestBase {

    /**
     * Every payload carries orderId "7". When badge is null, the badge key is left out of extra
     * entirely.
     */
    private static UMessage push(String activity, String badge) {
        UMessage message = new UMessage();
        message.title = "新消息";
        message.text = "您的订单已完成";
        message.activity = activity;
        if (badge != null) {
            message.extra.put("badge", badge);
        }
        message.extra.put("orderId", "7");
        return message;
    }

    /** U-J03: in the foreground a push shows the dialog, whose button opens the (remapped) screen; in the background its tap opens the screen named. */
    @Test
    public void pushShowsDialogOrOpensTheScreenItNames() throws Exception {
        // The payload names the older message screen's class, but the dialog's button opens the
        // newer MessageActivity, which is the remapping being tested.
        PushAgent.getInstance(app).deliver(push("com.lorlebex.recovery.ui.activity.MessageActivity", "3"));
        Intent dialog = nextStarted(DialogActivity.class);
        assertEquals("您的订单已完成", dialog.getStringExtra("msg_content"));
        // A badge of "3" must be broadcast as the integer count 3.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        assertNotNull(withText(shown.getWindow().getDecorView(), "新消息"));
        shown.findViewById(R.id.shangban_sure_tv).performClick();
        assertEquals("7", nextStarted(MessageActivity.class).getStringExtra("orderId"));

        Intent opened = pushOpens(MoreSetActivity.class, null);
        assertEquals("msg", opened.getStringExtra("msgflage"));
        // A screen opened from a notification starts outside an activity context, which Android
        // only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Adds n messages for the user to the server's state, newest first. */
    private void addMessages(String phone, int n) {
        // Each message is inserted at index 0, so the last one added comes first: for n = 8, "m8"
        // ends up at the head of server.messages.
        for (int i = 1; i <= n; i++) {
            BackendServer.Message m = new BackendServer.Message();
            m.id = "m" + i;
            m.userId = server.userByPhone(phone).id;
            m.type = "1";
            m.title = "消息" + i;
            m.content = "内容" + i;
            // i % 9 + 1 keeps the appended digit in 1..9, so the field stays two characters wide;
            // for i = 8 the digit is 9.
            m.createTime = "2026-01-0" + (i % 9 + 1) + " 10:00:00";
            server.messages.add(0, m);
        }
    }

    private static ListAdapter rows(PullToRefreshSwipeListView list) {
        // The list adds header and footer views, so its adapter is a HeaderViewListAdapter. The
        // wrapped adapter counts only message rows.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** U-J31: the message centre lists the user's messages 7 a page, loads the next page on a pull up, and deletes with the row's button. */
    @Test
    public void messageCentreListsPagesAndDeletes() throws Exception {
        logIn(CITIZEN);
        addMessages(CITIZEN, 8);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshSwipeListView list = activity.findViewById(R.id.message_center_pull_to_refresh_lv);
        // The first page holds 7 rows. The first pull up adds the rest for 9, and a second pull
        // finds nothing more and shows a toast.
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list).getCount() == 7);
        activity.onPullUpToRefresh(list);
        waitFor(() -> rows(list).getCount() == 9);
        activity.onPullUpToRefresh(list);
        waitFor(() -> "没有更多的内容".equals(ShadowToast.getTextOfLatestToast()));

        // Row 0 is the newest message, "消息8", so deleting it leaves "消息7" at the top.
        rows(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.delete_customer).performClick();
        waitFor(() -> rows(list).getCount() == 8);
        assertEquals("消息7", ((TextView) rows(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.message_text_view)).getText().toString());
        assertEquals(8, server.messages.size() - 1);
    }

    /** R-J23: the older message screen (opened by a push naming it) lists and deletes the user's messages. */
    @Test
    public void olderMessageScreenListsAndDeletes() throws Exception {
        logIn(CITIZEN);
        addMessages(CITIZEN, 2);
        com.lorlebex.recovery.ui.activity.MessageActivity activity = Robolectric.buildActivity(
                com.lorlebex.recovery.ui.activity.MessageActivity.class).setup().get();
        PullToRefreshSwipeListView list = activity.findViewById(R.id.message_center_list_pull_to_refresh_listview);
        // Three rows show: the 2 added messages plus the one the citizen already has, since a row
        // shows even when none are added.
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list).getCount() == 3);
        rows(list).getView(1, null, list.getRefreshableView()).findViewById(R.id.delete_customer).performClick();
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals(2, server.messages.size() - 1);
    }

    /** U-J32: settings (both versions) switch push off and on, open the terms, clear the cache, send to the market and log out. */
    @Test
    public void settingsSwitchPushShowTermsClearCacheAndLogOut() throws Exception {
        // Both settings screens run through the same steps. Logging in again at the start of each
        // pass is needed because the pass ends by logging out.
        for (Class<? extends Activity> screen : new Class[] {SettingsActivity.class, SetingsActivity.class}) {
            logIn(CITIZEN);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            TextView cache = activity.findViewById(R.id.cal_cache_size_tv);
            assertFalse(cache.getText().toString().isEmpty());
            activity.findViewById(R.id.close_or_open_notice).performClick();
            // Switching push off saves isOpenPushNotice as false, after which a delivered push
            // returns false.
            waitFor(() -> !PrefsUtil.getBoolean("isOpenPushNotice", true));
            assertFalse(PushAgent.getInstance(app).deliver(push(MessageActivity.class.getName(), "1")));
            activity.findViewById(R.id.close_or_open_notice).performClick();
            waitFor(() -> PushAgent.getInstance(app).isEnabled());

            activity.findViewById(R.id.ll_falv).performClick();
            // The two terms rows open the same provision screen and differ only in service_flag,
            // "2" for one and "1" for the other.
            assertEquals("2", nextStarted(UserProvisionActivity.class).getStringExtra("service_flag"));
            activity.findViewById(R.id.ll_92yisi).performClick();
            assertEquals("1", nextStarted(UserProvisionActivity.class).getStringExtra("service_flag"));
            activity.findViewById(R.id.favourableComment_ll).performClick();
            // No market app is installed under Robolectric, so the rating row only shows a toast.
            assertEquals("请先安装应用市场APP", ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.ll_ruanjian).performClick();
            // Clearing the cache empties the size label that was non-empty at the start.
            assertEquals("", cache.getText().toString());
            activity.findViewById(R.id.ll_jianyi).performClick();
            nextStarted(AdviceActivity.class);

            activity.findViewById(R.id.tuichu).performClick();
            waitFor(activity::isFinishing);
            // Logging out finishes with RESULT_OK, removes loginJson from the prefs and empties
            // the server-side token.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertNull(PrefsUtil.getString("loginJson", null));
            assertEquals("", server.userByPhone(CITIZEN).tokenId);
        }
        // Now logged out, the logout row is hidden and feedback opens the "no" dialog instead of
        // the form.
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tuichu).getVisibility());
        activity.findViewById(R.id.ll_jianyi).performClick();
        assertEquals("no", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
    }

    /** U-J33: feedback needs content and a title, then is kept by the server; a lapsed login keeps the screen open. */
    @Test
    public void feedbackIsCheckedAndSent() throws Exception {
        logIn(CITIZEN);
        AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        activity.findViewById(R.id.advice_btn_soft).performClick();
        // The content is checked before the title, so with both empty only the content toast
        // shows.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.advice_content_editText, "上门很准时");
        activity.findViewById(R.id.advice_btn_soft).performClick();
        assertEquals("请输入反馈标题", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.advice_title_content, "表扬");
        // A token that no longer matches the server's makes the submit fail as a lapsed login, and
        // the screen stays open.
        server.userByPhone(CITIZEN).tokenId = "lapsed";
        activity.findViewById(R.id.advice_btn_soft).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Logging in again refreshes the token, so the same filled form now submits and closes the
        // screen.
        logIn(CITIZEN);
        activity.findViewById(R.id.advice_btn_soft).performClick();
        waitFor(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("上门很准时", server.feedback.get(0).getString("content"));
        assertEquals("表扬", server.feedback.get(0).getString("title"));
    }

    /** U-J35: the about screen shows the server's about text. */
    @Test
    public void aboutShowsTheServersText() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.about_webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于92回收"));
        // The about text must arrive through loadDataWithBaseURL, and the about_yes_rl row must be
        // visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_yes_rl).getVisibility());
    }

    /** R-J35: the older settings screen checks for updates, shows the version, about, terms and (logged in) feedback. */
    @Test
    public void olderSettingsOpenAboutTermsAndFeedback() throws Exception {
        // Clearing the profile leaves the screen logged out, so update and feedback below start
        // nothing.
        UserInfoBean.clear();
        MoreSetActivity activity = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) activity.findViewById(R.id.update_version_tv)).getText().toString());
        activity.findViewById(R.id.more_set_rr).performClick();
        activity.findViewById(R.id.update).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.feadback).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.falv_tv_in_more_set).performClick();
        // The older terms screen is AdviceForYouActivity, and its extra is spelled service_flage.
        assertEquals("2", nextStarted(AdviceForYouActivity.class).getStringExtra("service_flage"));

        activity.findViewById(R.id.about).performClick();
        Intent about = nextStarted(com.lorlebex.recovery.ui.activity.AboutActivity.class);
        Activity aboutScreen = Robolectric.buildActivity(com.lorlebex.recovery.ui.activity.AboutActivity.class, about).setup().get();
        WebView web = aboutScreen.findViewById(R.id.about_webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于92回收"));

        // After logging in, the feedback row opens the older form. That form also asks for content
        // first, and the stored feedback must carry the recycler's id.
        logIn(RECYCLER);
        activity.findViewById(R.id.feadback).performClick();
        Intent advice = nextStarted(com.lorlebex.recovery.ui.activity.AdviceActivity.class);
        Activity form = Robolectric.buildActivity(com.lorlebex.recovery.ui.activity.AdviceActivity.class, advice).setup().get();
        type(form, R.id.advice_title_content, "建议");
        form.findViewById(R.id.advice_btn_soft).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(form, R.id.advice_content_editText, "希望增加回收品类");
        form.findViewById(R.id.advice_btn_soft).performClick();
        waitFor(form::isFinishing);
        assertEquals(server.userByPhone(RECYCLER).id, server.feedback.get(0).getString("userId"));
    }

    /** U-J47: when the network drops, both receivers warn; the older screens ask on each resume. */
    @Test
    public void networkDropIsToldToTheUser() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports that there is no connection, and the
        // broadcast tells the receivers.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so that the next wait can only pass on a toast shown by the older
        // screen's resume check.
        ShadowToast.reset();
        Robolectric.buildActivity(MoreSetActivity.class).setup();
        waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** U-J48: the dialogs lead on to orders, profile, login, log out or the dialer, or just close. */
    @Test
    public void dialogsLeadOnByTheirMode() throws Exception {
        logIn(CITIZEN);
        // Each entry pairs a dialog mode with the screen its confirm button must start.
        Object[][] modes = {{"hasOrder", SoldHistoryActivity.class}, {"hasOrderNotEvaluated", SoldHistoryActivity.class},
                {"hasNotAddress", UserInfoActivity.class}, {"no", NewLoginActivity.class}};
        for (Object[] mode : modes) {
            dialog((String) mode[0]).findViewById(R.id.shangban_sure_tv).performClick();
            nextStarted((Class<?>) mode[1]);
        }
        DialogActivity wrongScan = dialog("isnotright");
        wrongScan.findViewById(R.id.shangban_sure_tv).performClick();
        // The "isnotright" dialog only closes itself.
        assertTrue(wrongScan.isFinishing());
        DialogActivity call = dialog("call");
        assertEquals("拨打", ((TextView) call.findViewById(R.id.shangban_sure_tv)).getText().toString());
        call.findViewById(R.id.shangban_sure_tv).performClick();
        // In "call" mode the confirm button is labelled "拨打" and starts an intent whose data is a
        // tel URI.
        assertEquals("tel:4000-000-000", shadowOf(app).getNextStartedActivity().getData().toString());
        DialogActivity cancel = dialog("clearAccountInfo");
        cancel.findViewById(R.id.shangban_cancer_tv).performClick();
        assertTrue(cancel.isFinishing());

        // Confirming "clearAccountInfo" logs out: the login screen gets loginout "out", and the
        // server-side token is emptied.
        dialog("clearAccountInfo").findViewById(R.id.shangban_sure_tv).performClick();
        assertEquals("out", nextStarted(NewLoginActivity.class).getStringExtra("loginout"));
        assertEquals("", server.userByPhone(CITIZEN).tokenId);
    }

    private DialogActivity dialog(String mode) {
        // Every dialog gets the same title and content. Only msg_content, the mode, changes from
        // one test to another.
        Intent intent = new Intent(app, DialogActivity.class).putExtra("msg_content", mode).putExtra("msg_title", "提示")
                .putExtra("content", "内容");
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    /** U-J32: holding the push switch without sliding it leaves push on. */
    @Test
    public void holdingThePushSwitchLeavesItOn() throws Exception {
        logIn(CITIZEN);
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchView notice = activity.findViewById(R.id.close_or_open_notice);
        assertTrue(notice.isChecked());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 1000 ms apart, make a hold with no slide, so the
        // switch must not change.
        notice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        notice.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling two seconds of main-looper time runs any delayed posts the hold may have set off
        // before the state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(notice.isChecked());
        assertTrue(PrefsUtil.getBoolean("isOpenPushNotice", true));
        assertTrue(PushAgent.getInstance(app).isEnabled());
    }

    /** U-J03: a push whose badge is not a number still shows its dialog, and the badge is cleared. */
    @Test
    public void pushWithATextBadgeShowsItsDialog() throws Exception {
        PushAgent.getInstance(app).deliver(push(MessageActivity.class.getName(), "新"));
        assertEquals("您的订单已完成", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
        // A badge that is not a number still shows the dialog and broadcasts a count of 0. The
        // default of -1 proves the extra was really sent.
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", -1));
    }

    /** R-J23: when the next page of the older message screen fails (an error page), its progress ends. */
    @Test
    public void olderMessageScreenEndsItsProgressWhenAPageFails() throws Exception {
        logIn(CITIZEN);
        com.lorlebex.recovery.ui.activity.MessageActivity activity = Robolectric.buildActivity(
                com.lorlebex.recovery.ui.activity.MessageActivity.class).setup().get();
        PullToRefreshSwipeListView list = activity.findViewById(R.id.message_center_list_pull_to_refresh_listview);
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list).getCount() == 1);
        // Pointing the API base at a path the server does not serve makes the next page request
        // fail with an error page.
        BaseAPI.BASE_URL = server.getBaseUrl() + "/gone";
        // A pull on the list starts the page load and shows the progress bar, and the failed load
        // must hide it again.
        pull(list, -300);
        View progress = activity.findViewById(R.id.loading_process_dialog_progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
    }
}

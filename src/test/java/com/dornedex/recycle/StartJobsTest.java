/*
 * Drives the user app's start-up screens under Robolectric against the test server held by
 * ServerTestBase. It checks what the server recorded and which activity, service or dialog the app
 * launched next. Each test builds an activity through its lifecycle, then either idles the main
 * looper so posted delays run, or passes waitFor a condition over server fields, preferences or
 * ACache entries. Tests aimed at one prompt first seed the ACache key isPopupWindow or the
 * openAppNumbers preference, which keeps the other prompts out of the way. Started intents come
 * from the shadow application's queue, and each read removes one, so the order of reads matters.
 */
package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.dornedex.recycle.activity.LoadActivity;
import com.dornedex.recycle.activity.NewLoginActivity;
import com.dornedex.recycle.activity.PopupWindowActivity;
import com.dornedex.recycle.activity.SoldHistoryActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.newmain.ACache;
import com.dornedex.recycle.service.MyUpdateService;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.main.ContentFragment;
import com.umeng.message.l;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start jobs of the user app, through its screens, against the backend stand-in. */
public class StartJobsTest extends ServerTestBase {

    /** U-J01, U-J02: the splash refreshes the stored login, syncs the push token, uploads the fix. */
    @Test
    public void splashReLogsInSyncsTokenUploadsLocationAndOpensTabs() throws Exception {
        logIn(CITIZEN);
        BackendServer.User user = server.userByPhone(CITIZEN);
        // Blanking both fields gives the wait below something to detect: they turn non-empty only
        // after the splash has sent a location and a push token again.
        user.curLat = "";
        user.deviceToken = "";
        // setup() runs the activity through create, start and resume, which is where the splash
        // begins its login refresh and uploads.
        Robolectric.buildActivity(LoadActivity.class).setup();
        waitFor(() -> !user.curLat.isEmpty() && !user.deviceToken.isEmpty());
        assertEquals(l.getRegistrationId(app), user.deviceToken);
        // This is the same latitude the older registration test expects, so both flows report one
        // location in this setup.
        assertEquals("23.141442", user.curLat);
        // Equal token ids show that the re-login wrote the server's current token into the
        // UserInfoBean singleton.
        assertEquals(user.tokenId, UserInfoBean.getInstance().getTokenId());
        assertNotNull(nextStarted(MainTabHostActivity.class));
    }

    /** U-J02: without a network the splash stays (debug is off) and enters once it is back. */
    @Test
    public void splashWaitsForTheNetwork() throws Exception {
        // The connected NetworkInfo is kept so it can be restored later.
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = net.getActiveNetworkInfo();
        // A null active network makes getActiveNetworkInfo return null, which is the offline state
        // the splash is expected to wait in.
        shadowOf(net).setActiveNetworkInfo(null);
        ActivityController<LoadActivity> splash = Robolectric.buildActivity(LoadActivity.class).setup();
        // Idling three seconds runs every main-looper task due in that span, so a delayed launch
        // of the tabs would already have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
        shadowOf(net).setActiveNetworkInfo(connected);
        // The test relies on this pause and resume, with the network restored, to make the splash
        // check again and move on.
        splash.pause().resume();
        assertNotNull(nextStarted(MainTabHostActivity.class));
    }

    /** U-J04: four tabs; home shows the server's recycle types, 回收 the map, 我的 the user's entries. */
    @Test
    public void mainTabsShowFourTabsAndTheirContent() throws Exception {
        logIn(CITIZEN);
        final MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        FragmentTabHost host = (FragmentTabHost) tabs.findViewById(R.id.tabhost);
        TabWidget widget = host.getTabWidget();
        assertEquals(4, widget.getTabCount());
        for (String title : new String[] {"主页", "回收", "商城", "我的"}) {
            assertNotNull(title, withText(widget, title));
        }
        // Waits until a view showing 旧衣物, one of the recycle types the server returns, appears in
        // the window, which means the home tab has loaded its data.
        waitFor(() -> withText(tabs.getWindow().getDecorView(), "旧衣物") != null);
        // The tab switch is a fragment transaction; idling the main looper runs it so the fragment
        // can be found by its tab tag.
        host.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("回收") instanceof ContentFragment);
        host.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(tabs.getWindow().getDecorView(), CITIZEN));
        tabs.findViewById(R.id.my_orders_tv).performClick();
        assertEquals(SoldHistoryActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /** U-J05: the mall tab asks a guest to log in and opens the shop for a user. */
    @Test
    public void mallTabIsLoginGated() throws Exception {
        // Clearing the bean makes the tabs screen treat the user as a guest.
        UserInfoBean.clear();
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        TabWidget widget = (TabWidget) tabs.findViewById(android.R.id.tabs);
        // Child index 2 is the 商城 tab, the third of the four titles.
        widget.getChildTabViewAt(2).performClick();
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Logging in on the same activity shows that the gate reads the login state at click time,
        // not at creation.
        logIn(CITIZEN);
        widget.getChildTabViewAt(2).performClick();
        assertEquals("cn.com.duiba.credits.CreditActivity",
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /** U-J06: the daily pop-up opens once a day for the user, the second time not. */
    @Test
    public void dailyPopupOpensOncePerDay() throws Exception {
        logIn(CITIZEN);
        Robolectric.buildActivity(MainTabHostActivity.class).setup();
        // The first opening of the day must start the popup with the server's popup page URL.
        Intent popup = nextStarted(PopupWindowActivity.class);
        assertEquals(server.getBaseUrl() + "/mobile/v2/page/popup", popup.getStringExtra("url"));
        Robolectric.buildActivity(PopupWindowActivity.class, popup).setup();

        // The cached isPopupWindow entry is removed, yet the second opening must still skip the
        // popup, so the once-a-day rule is expected to hold without that entry.
        ACache.get(app).remove("isPopupWindow");
        Robolectric.buildActivity(MainTabHostActivity.class).setup();
        // The key being written again marks the point where the tabs screen has made its popup
        // decision.
        waitFor(() -> ACache.get(app).getAsString("isPopupWindow") != null);
        Intent next;
        // Drains every started activity so that none of them may be the popup.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(PopupWindowActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** U-J07: a newer version on the server: the update service asks, then downloads it. */
    @Test
    public void updateCheckOffersAndDownloadsTheNewVersion() throws Exception {
        // The entry's 86400-second lifetime is one day; it keeps the daily popup from starting, so
        // the update check is the only launch looked at.
        ACache.get(app).put("isPopupWindow", "true", 86400);
        Robolectric.buildActivity(MainTabHostActivity.class).setup();
        final Intent[] service = new Intent[1];
        // The holder array lets the lambda store the intent, and the first operand stops further
        // polls once it is set, so no later service intent is taken from the queue.
        waitFor(() -> service[0] != null || (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MyUpdateService.class.getName(), service[0].getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1 to onStartCommand, where the version
        // check is expected to show the update dialog.
        MyUpdateService updater = Robolectric.buildService(MyUpdateService.class, service[0]).create()
                .startCommand(0, 1).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming must enqueue exactly one download of the newer package from the server.
        dialog.findViewById(R.id.update_sure_btn).performClick();
        DownloadManager downloads = (DownloadManager) updater.getSystemService(app.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(server.getBaseUrl() + "/download/92recycle-2.1.0.apk",
                shadowOf(request).getUri().toString());
    }

    /** U-J08: on the second opening the rate-us prompt shows; "ignore" counts on, "rate" ends it. */
    @Test
    public void rateUsPromptOnSecondOpening() throws Exception {
        // A count of 2 marks the second opening; ignoring the prompt is expected to raise it to 3
        // and leave isEvaluate false.
        PrefsUtil.putInt("openAppNumbers", 2);
        ACache.get(app).put("isPopupWindow", "true", 86400);
        Robolectric.buildActivity(MainTabHostActivity.class).setup();
        // Other dialogs may show first, so the wait holds out for the one carrying the rate
        // buttons.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.comment_cancel_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_cancel_btn).performClick();
        assertEquals(3, PrefsUtil.getInt("openAppNumbers", 0));
        assertFalse(PrefsUtil.getBoolean("isEvaluate", false));

        // A count of 4 and a cleared isUpdateVersion entry are the state in which a fresh rate
        // prompt is expected.
        PrefsUtil.putInt("openAppNumbers", 4);
        ACache.get(app).remove("isUpdateVersion");
        Robolectric.buildActivity(MainTabHostActivity.class).setup();
        // Keeping the current latest dialog lets the wait detect the newer one that the second
        // opening shows.
        final Dialog first = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_commit_btn).performClick();
        assertTrue(PrefsUtil.getBoolean("isEvaluate", false));
    }

    /** U-J02: a splash paused and resumed within its delay opens the main tabs once; one left opens them not. */
    @Test
    public void splashPausedDuringItsDelayOpensTheTabsOnce() throws Exception {
        ActivityController<LoadActivity> splash = Robolectric.buildActivity(LoadActivity.class).setup();
        // The pause and resume fall inside the splash's delay, before the looper is idled.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int opened = 0;
        // Drains the started activities and counts only launches of the tabs; exactly one shows
        // that the resume did not schedule a second launch.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened += MainTabHostActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, opened);
        ActivityController<LoadActivity> left = Robolectric.buildActivity(LoadActivity.class).setup();
        // A splash paused and stopped within its delay must launch nothing when the delay runs
        // out.
        left.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** U-J04: a key other than back, such as volume up, leaves the main tabs open; back closes them. */
    @Test
    public void mainTabsCloseOnBackOnly() throws Exception {
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        // A key counts as pressed only as a down and up pair, so both are sent, for volume here
        // and for back below.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(tabs.isFinishing());
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
    }
}

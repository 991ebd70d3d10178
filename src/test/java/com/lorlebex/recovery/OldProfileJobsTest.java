/*
 * Tests drive the older profile, QR-code and points screens against the backend server that
 * ServerTestBase starts before each test. Each test logs in through the real login API, opens a
 * screen with open() (or builds it bare), clicks its views, and waits with waitFor until the
 * server's answer has reached the view. It then checks three places: the shown text, the stored
 * login answer or UserInfoBean, and the server's own user record. Scenes that start a second
 * screen hand over through openNext, which catches the intent the first screen started.
 */
package com.lorlebex.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornedex.recycle.activity.ImageShowerActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.ui.activity.RecoverInfoActivity;
import com.lorlebex.recovery.ui.activity.RecoverInfoZingActivity;
import com.lorlebex.recovery.ui.activity.UserInfoActivity;
import com.lorlebex.recovery.ui.activity.UserInfoZingActivity;
import com.lorlebex.recovery.ui.activity.UserPointActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The older profile screens, opened as a push message naming them opens them, against the backend stand-in. */
public class OldProfileJobsTest extends ServerTestBase {

    /**
     * Adds the msgflage extra that screens get when a push message opens them, then runs create,
     * start and resume through setup(), so the screen has started its loads before the test
     * touches it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.putExtra("msgflage", "msg")).setup().get();
    }

    /**
     * The citizen's code holds its user id. The recycler's code is a link to the server's info
     * page that carries the login token, so the same link stops working once the recycler logs in
     * again.
     */
    @Test
    public void personalQrCodes() throws Exception {
        logIn(CITIZEN);
        UserInfoActivity citizenInfo = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        citizenInfo.findViewById(R.id.user_lr9).performClick();
        UserInfoZingActivity citizen = openNext(UserInfoZingActivity.class);
        // The exact text is compared, so the 92userId= prefix is part of the format.
        // awardPointsAfterScan feeds this same form back in as a scan result.
        assertEquals("92userId=" + server.userByPhone(CITIZEN).id,
                decodeQr((ImageView) citizen.findViewById(R.id.user_info_zxing_img)));

        logIn(RECYCLER);
        UserInfoActivity recyclerInfo = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        // withText only finds a view that is shown, so this proves the masked number is visible
        // and not just set.
        assertNotNull(withText(recyclerInfo.getWindow().getDecorView(), "3101********1234"));
        recyclerInfo.findViewById(R.id.user_lr9).performClick();
        RecoverInfoZingActivity recycler = openNext(RecoverInfoZingActivity.class);
        String url = decodeQr((ImageView) recycler.findViewById(R.id.user_info_zxing_img));
        assertTrue(url.startsWith(server.getBaseUrl() + "/mobile/toUserInfo?token_id="));
        // The page is fetched over plain HTTP outside the app, as a phone's browser would fetch
        // it; it must name the seeded recycler.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("张师傅"));
        }
        // 重新登录后旧二维码失效
        logIn(RECYCLER);
        // The URL is unchanged, so the different page can only come from the second login having
        // replaced the token it carries.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("二维码已失效"));
        }
    }

    @Test
    public void editProfileAndBindCard() throws Exception {
        logIn(CITIZEN);
        BackendServer.User me = server.userByPhone(CITIZEN);
        // Set on the server after login but before the screen opens, so the 130 shown must come
        // from the screen's own fetch and not from the stored login answer.
        me.integral = 130;
        UserInfoActivity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        waitFor(() -> "130".equals(((TextView) info.findViewById(R.id.user_info_point)).getText().toString()));

        EditText name = (EditText) info.findViewById(R.id.user_info_name_et);
        name.setText("");
        info.findViewById(R.id.save_info).performClick();
        // Checked at once, without waitFor, so the empty-name check must run before any request is
        // sent.
        assertEquals(info.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        name.setText("李阿姨家");
        info.findViewById(R.id.save_info).performClick();
        // The save counts as done when the stored login answer holds the new name; only then is
        // the server record compared.
        waitFor(() -> PrefsUtil.getString("loginJson", "").contains("李阿姨家"));
        assertEquals("李阿姨家", me.nickName);

        ((EditText) info.findViewById(R.id.user_info_point_num)).setText("880000000007");
        // Giving the recycler the same card makes the server refuse the bind with its
        // already-bound message.
        server.userByPhone(RECYCLER).integralCard = "880000000007";
        info.findViewById(R.id.user_info_bind_cake_num).performClick();
        waitFor(() -> "该积分卡已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        // Freeing the card lets the same click succeed; the app's bean and the server record must
        // then hold the same number.
        server.userByPhone(RECYCLER).integralCard = "";
        info.findViewById(R.id.user_info_bind_cake_num).performClick();
        waitFor(() -> "880000000007".equals(UserInfoBean.getInstance().getIntegralCard()));
        assertEquals("880000000007", me.integralCard);
    }

    @Test
    public void changeAvatarAndViewItLarge() throws Exception {
        logIn(CITIZEN);
        BackendServer.User me = server.userByPhone(CITIZEN);
        UserInfoActivity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        info.findViewById(R.id.user_info_mans_list_profile_image).performClick();
        // Item 0 of the avatar menu starts the gallery pick, which pickPicture then answers,
        // together with the crop that follows it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        pickPicture(info);
        // The seeded account has the default picture path, so any other path means the upload's
        // answer has reached the bean.
        waitFor(() -> !UserInfoBean.getInstance().getImgPath().equals("/upload/head/default.png"));
        assertEquals(me.imgPath, UserInfoBean.getInstance().getImgPath());

        info.findViewById(R.id.user_info_mans_list_profile_image).performClick();
        // Item 2 opens the picture full size; the test only waits until the large image has
        // loaded.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ImageShowerActivity big = openNext(ImageShowerActivity.class);
        ImageView image = (ImageView) big.findViewById(R.id.show_big_image);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void awardPointsAfterScan() throws Exception {
        logIn(RECYCLER);
        BackendServer.User resident = server.userByPhone(CITIZEN);
        // The scanned result passed below must equal this card number for the lookup to find the
        // resident.
        resident.integralCard = "880000000009";
        UserPointActivity points = open(UserPointActivity.class,
                new Intent(app, UserPointActivity.class).putExtra("result", "880000000009"));
        // Once the lookup answers, card_num_tv shows the resident's name, and the points view
        // shows the seeded balance of 120.
        waitFor(() -> "李阿姨".equals(((TextView) points.findViewById(R.id.card_num_tv)).getText().toString()));
        assertEquals("120", ((TextView) points.findViewById(R.id.point_user_tv)).getText().toString());
        points.findViewById(R.id.radioGroupButton_life_fen).performClick();
        points.findViewById(R.id.one_two_rb).performClick();
        points.findViewById(R.id.send_user_btn).performClick();
        // The screen finishes once the award is accepted. The balance is 120 before and 135 after,
        // so the chosen options are worth 15 points.
        waitFor(points::isFinishing);
        assertEquals(135, resident.integral);

        // 今天已加过：不能再加；扫到不认识的卡：提示卡号不正确
        UserPointActivity again = open(UserPointActivity.class,
                new Intent(app, UserPointActivity.class).putExtra("result", "92userId=" + resident.id));
        // This scan uses the citizen QR form from personalQrCodes, so a card number and a QR code
        // both lead to the same resident.
        waitFor(() -> "135".equals(((TextView) again.findViewById(R.id.point_user_tv)).getText().toString()));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.send_user_btn).getVisibility());
        UserPointActivity unknown = open(UserPointActivity.class,
                new Intent(app, UserPointActivity.class).putExtra("result", "990000000001"));
        waitFor(() -> unknown.findViewById(R.id.not_right_num_tv).getVisibility() == View.VISIBLE);
    }

    /** R-J41: the recycler's info screen shows the logged-in recycler. */
    @Test
    public void recoverInfoShowsTheLoggedInRecycler() throws Exception {
        logIn(RECYCLER);
        // Built without the msgflage extra, the way the app itself opens this screen.
        RecoverInfoActivity screen = Robolectric.buildActivity(RecoverInfoActivity.class).setup().get();
        waitFor(() -> "张师傅".equals(((TextView) screen.findViewById(R.id.reco_info_name)).getText().toString()));
        assertEquals(RECYCLER, ((TextView) screen.findViewById(R.id.reco_info_num)).getText().toString());
    }

    /** Another app's plain broadcast of the finish action neither closes an older screen nor clears its data. */
    @Test
    public void olderScreenIgnoresAnotherAppsFinishBroadcast() throws Exception {
        logIn(CITIZEN);
        UserInfoActivity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        // Sent without a permission, as any other app could send it; idling the main looper
        // delivers it before the check.
        app.sendBroadcast(new Intent("com.lorlebex.recovery"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isFinishing());
    }

    /** Back with unsaved edits asks whether to save and keeps the screen open until the user answers. */
    @Test
    public void backWithUnsavedEditsAsksAndKeepsTheScreen() throws Exception {
        logIn(CITIZEN);
        UserInfoActivity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        ((EditText) info.findViewById(R.id.user_info_name_et)).setText("李阿姨家");
        // A full back press, key down then key up; the idle that follows lets the dialog the
        // screen posts appear.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
    }
}

/*
 * Drives the profile, points-card, QR, invite, scanner and My-tab screens under Robolectric, then
 * checks both what the screens show and the user records kept by the test server. Screens are
 * built with open or scanner, and the intents their clicks start are picked up with nextStarted or
 * nextIntent. answer hands a finished screen's result to the screen that started it, because
 * separately built activities are not linked to each other. scan is the one way codes are read: it
 * draws the text as a QR picture inside a camera preview frame and delivers that frame. Server
 * calls finish asynchronously, so checks on their effects go through waitFor.
 */
package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornedex.recycle.activity.AboutActivity;
import com.dornedex.recycle.activity.CollectionInfoActivity;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.ForgetPwdActivity;
import com.dornedex.recycle.activity.InviteFansActivity;
import com.dornedex.recycle.activity.JiFenActivity;
import com.dornedex.recycle.activity.NameActivity;
import com.dornedex.recycle.activity.PriceTableActivity;
import com.dornedex.recycle.activity.RecoverHistoryActivity;
import com.dornedex.recycle.activity.UserInfoActivity;
import com.dornedex.recycle.activity.UserInfoZingActivity;
import com.dornedex.recycle.activity.UserPointNewActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Profile, points card, QR codes, invite and the scanner of the user app, against the backend stand-in. */
public class ProfileJobsTest extends ServerTestBase {

    /**
     * A null intent becomes a plain explicit intent for the type; setup() takes the activity
     * through create, start, resume and visible, so its views are ready for clicks.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
    }

    /** Hands the camera's preview callback one landscape frame whose picture, turned upright, is a QR code of the text. */
    private static void scan(CaptureActivity capture, String text) throws Exception {
        // The activity has to exist already, so scanner or open runs before this.
        SurfaceView surface = (SurfaceView) capture.findViewById(R.id.surfaceview);
        // The surface callback is called by hand so that the camera manager's camera exists before
        // its private field is read on the next line.
        capture.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code takes half the shorter preview side; for a 640×480 preview, side is 240.
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // This is the size of an NV21 preview frame: w*h luminance bytes followed by half as many
        // chroma bytes. Only the luminance plane is written, and the chroma bytes stay zero.
        byte[] frame = new byte[w * h * 3 / 2];
        // The loops walk the upright picture, which is h wide and w tall. Each pixel goes to
        // landscape column row and line h-1-col, so turning the frame 90 degrees clockwise gives
        // the upright picture back. The largest index is w-1 + (h-1)*w = w*h-1, which stays inside
        // the luminance plane.
        for (int row = 0; row < w; row++) {
            for (int col = 0; col < h; col++) {
                // These offsets centre the code. With 640×480 and side 240, x = col - 120 and y =
                // row - 200, and every pixel outside the 240×240 square is light.
                int x = col - (h - side) / 2, y = row - (w - side) / 2;
                boolean dark = x >= 0 && y >= 0 && x < side && y < side && qr.get(x, y);
                // Dark modules become luminance 0 and everything else becomes 255.
                frame[row + (h - 1 - col) * w] = dark ? 0 : (byte) 255;
            }
        }
        // The frame goes to whatever preview callback the scanner has registered on this camera,
        // so decoding starts without real hardware.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private Intent nextIntent() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue. The null check stops polling
        // once one has been caught, so a second intent is not taken and lost.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void answer(Activity from, Intent request, int resultCode, Intent data) {
        // The request must be the same Intent the activity started for a result, because that is
        // how the matching request code is found before onActivityResult runs on from.
        shadowOf(from).receiveResult(request, resultCode, data);
    }

    @Test
    public void editProfile() throws Exception {
        BackendServer.User me = server.userByPhone(CITIZEN);
        // regType is set before logging in so that the logged-in profile carries it. The password
        // row then passes it on, as the next assertion shows.
        me.regType = "2";
        logIn(CITIZEN);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        View root = info.getWindow().getDecorView();
        assertNotNull(withText(root, "李阿姨"));
        // 验证码注册的用户：密码一栏去设置密码
        info.findViewById(R.id.userinfo_arl_pasword).performClick();
        assertEquals("2", nextStarted(ForgetPwdActivity.class).getStringExtra("regType"));

        info.findViewById(R.id.user_lr3_name).performClick();
        Intent toName = nextStarted(NameActivity.class);
        NameActivity name = open(NameActivity.class, toName);
        ((EditText) name.findViewById(R.id.change_nickName_et)).setText("李小梅");
        name.findViewById(R.id.head_save_tv).performClick();
        // The name screen's own result code and data are replayed into the profile screen, which
        // then saves the nickname.
        answer(info, toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // The save reaches the server asynchronously, so the code waits until the local profile
        // has changed before checking the server record.
        waitFor(() -> "李小梅".equals(UserInfoBean.getInstance().getNickName()));
        assertEquals("李小梅", me.nickName);

        info.findViewById(R.id.user_lr4_sex).performClick();
        AlertDialog sexDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the sex chooser is expected to store "M".
        shadowOf(sexDialog).clickOnItem(0);
        waitFor(() -> "M".equals(UserInfoBean.getInstance().getSex()));

        // Camera permission is granted first so that the photo chooser opens instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.user_info_mans_list_profile_image).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机相册").performClick();
        pickPicture(info);
        // Uploading the picked picture replaces the default head path, and the new path must match
        // the one the server recorded.
        waitFor(() -> !UserInfoBean.getInstance().getImgPath().equals("/upload/head/default.png"));
        assertEquals(me.imgPath, UserInfoBean.getInstance().getImgPath());

        // 昵称为空：不提交
        answer(info, toName, 8, new Intent().putExtra("nickName", ""));
        assertEquals(info.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("李小梅", me.nickName);
    }

    /**
     * Each call builds a fresh scanner, so the same launch intent can be reused for several scans.
     */
    private CaptureActivity scanner(Intent intent) {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void scanHomeStickerToBind() throws Exception {
        logIn(CITIZEN);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainTabHostActivity main = open(MainTabHostActivity.class, null);
        main.findViewById(R.id.head_right_ll).performClick();
        Intent launch = nextStarted(CaptureActivity.class);
        // The home header button starts the scanner in "main" mode, which binds stickers.
        assertEquals("main", launch.getStringExtra("info_flage"));

        CaptureActivity capture = scanner(launch);
        // The sticker text carries code 88001 in an escaped newCode query parameter. After a
        // successful bind, the citizen's stickerCode is 88001 and the scanner closes.
        scan(capture, "http://92.example/s?newCode%3D88001&from=sticker");
        waitFor(capture::isFinishing);
        assertEquals("88001", server.userByPhone(CITIZEN).stickerCode);
        assertEquals(capture.getString(R.string.bd_success_code_str), ShadowToast.getTextOfLatestToast());

        // 别人的贴纸：服务器拒绝；不认识的内容：提示不正确
        server.userByPhone(RECYCLER).stickerCode = "88002";
        capture = scanner(launch);
        scan(capture, "http://92.example/s?newCode%3D88002&from=sticker");
        waitFor(capture::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("该二维码已被其他用户绑定"));
        capture = scanner(launch);
        scan(capture, "一张普通的纸条");
        // Text with no sticker code does not reach the server. It opens the dialog in "isnotright"
        // mode and carries the raw scanned text along.
        Intent dialog = nextStarted(DialogActivity.class);
        assertEquals("isnotright", dialog.getStringExtra("msg_content"));
        assertEquals("一张普通的纸条", dialog.getStringExtra("content"));
    }

    @Test
    public void bindPointsCardScanned() throws Exception {
        logIn(CITIZEN);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        info.findViewById(R.id.user_lr10).performClick();
        Intent toCard = nextStarted(JiFenActivity.class);
        JiFenActivity card = open(JiFenActivity.class, toCard);
        // 空卡号：不提交
        card.findViewById(R.id.head_save_tv).performClick();
        // With an empty card number, the save button stays enabled and the screen stays open, so
        // nothing was sent.
        assertTrue(card.findViewById(R.id.head_save_tv).isEnabled() && !card.isFinishing());

        card.findViewById(R.id.jf_saoyisao).performClick();
        Intent toScan = nextStarted(CaptureActivity.class);
        CaptureActivity capture = scanner(toScan);
        scan(capture, "880012345678");
        waitFor(capture::isFinishing);
        // The scanner's result carries the card number back into the card screen's input field.
        answer(card, toScan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("880012345678", ((EditText) card.findViewById(R.id.user_info_point_num)).getText().toString());

        // 别人的卡：服务器拒绝
        server.userByPhone(RECYCLER).integralCard = "880012345678";
        card.findViewById(R.id.head_save_tv).performClick();
        waitFor(() -> "该积分卡已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        server.userByPhone(RECYCLER).integralCard = "";

        card.findViewById(R.id.head_save_tv).performClick();
        waitFor(card::isFinishing);
        assertEquals("880012345678", server.userByPhone(CITIZEN).integralCard);
        // The card screen's result updates the profile row without a reload.
        answer(info, toCard, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals("880012345678", ((TextView) info.findViewById(R.id.user_info_point_num_tv)).getText().toString());
    }

    @Test
    public void showMyQrCode() throws Exception {
        logIn(CITIZEN);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        info.findViewById(R.id.user_lr9).performClick();
        UserInfoZingActivity qr = openNext(UserInfoZingActivity.class);
        // The shown code holds "92userId=" followed by the user's id, which is the same text
        // collectorAwardsPoints scans to find a resident.
        assertEquals("92userId=" + server.userByPhone(CITIZEN).id, decodeQr((ImageView) qr.findViewById(R.id.two_dimension_code_iv)));
        qr.findViewById(R.id.close_two_dimension_iv).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void inviteFriends() throws Exception {
        logIn(CITIZEN);
        BackendServer.User me = server.userByPhone(CITIZEN);
        InviteFansActivity invite = open(InviteFansActivity.class, null);
        View root = invite.getWindow().getDecorView();
        // The code waits for the screen's loaded text before checking the user's invite code.
        waitFor(() -> withText(root, "邀请好友一起回收") != null);
        assertNotNull(withText(root, me.inviteCode));

        invite.findViewById(R.id.mefragment_commend_btn).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        withText(popup.getContentView(), "微信好友").performClick();
        com.umeng.socialize.ShareContent shared = com.umeng.socialize.c.e.a("com.umeng.share").getContent(com.umeng.socialize.f.d.class);
        // The share target must be the server base URL plus the web register path, carrying this
        // user's id and userType 2.
        assertEquals(server.getBaseUrl() + "/mobile/toWebRegister?tUserId=" + me.id + "&userType=2", shared.getTargetUrl());

        // SMS permission is granted first so that the button starts the send intent instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        invite.findViewById(R.id.sendTo_somebody_tv).performClick();
        Intent sms = nextIntent();
        // Other starts may come before the SMS one, so intents are taken one at a time until an
        // ACTION_SENDTO intent turns up.
        while (!Intent.ACTION_SENDTO.equals(sms.getAction())) {
            sms = nextIntent();
        }
        assertTrue(sms.getStringExtra("sms_body").contains(me.inviteCode));
        // The SMS body ends with the same register path as the share link.
        assertTrue(sms.getStringExtra("sms_body").endsWith("/mobile/toWebRegister?tUserId=" + me.id + "&userType=2"));

        // 登录失效：服务器拒绝
        me.tokenId = "";
        invite.findViewById(R.id.sendTo_somebody_tv).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void collectorAwardsPoints() throws Exception {
        logIn(RECYCLER);
        BackendServer.User resident = server.userByPhone(CITIZEN);
        // The "recover" mode makes a scanned code look up a resident to award points to, not bind
        // it.
        Intent recover = new Intent(app, CaptureActivity.class).putExtra("info_flage", "recover");
        CaptureActivity capture = scanner(recover);
        scan(capture, "92userId=" + resident.id);
        UserPointNewActivity points = openNext(UserPointNewActivity.class);
        View root = points.getWindow().getDecorView();
        waitFor(() -> withText(root, "废纸") != null);
        // The points screen loads the resident's current 120 points asynchronously.
        waitFor(() -> ((TextView) points.findViewById(R.id.point_info_text)).getText().toString().contains("积分：120"));

        points.findViewById(R.id.sure_re_bt).performClick();
        // Confirming with no items picked only shows a toast.
        assertEquals("没有选择回收垃圾", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) {
            ((View) withText(root, "废纸").getParent().getParent()).findViewById(R.id.refuse_type_increase_btn).performClick();
            // Idling the main looper lets the row's posted updates run before the next tap.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNotNull(withText(root, "合计:4积分"));
        points.findViewById(R.id.sure_re_bt).performClick();
        waitFor(points::isFinishing);
        // The resident had 120 points and the two taps totalled 4, so the server must now hold
        // 124.
        assertEquals(124, resident.integral);

        // 未绑定的积分卡：服务器找不到用户
        capture = scanner(recover);
        // A card number that no user has bound is sent to the server, which finds nobody.
        scan(capture, "990000000001");
        waitFor(() -> "未找到该用户".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The My tab of the user who logs in with the phone. */
    private MainTabHostActivity myTab(String phone) throws Exception {
        logIn(phone);
        MainTabHostActivity tabs = open(MainTabHostActivity.class, null);
        ((FragmentTabHost) tabs.findViewById(R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    /** U-J35, U-J36, U-J38, U-J40: every user's My tab opens the price table and about; a collector's also scans for points (camera asked first) and opens his recovery history. */
    @Test
    public void myTabEntries() throws Exception {
        View root = myTab(CITIZEN).getWindow().getDecorView();
        // A citizen's My tab has no scan-for-points or recovery-history rows, and the recycler's
        // tab checked below does.
        assertNull(withText(root, "扫码积分"));
        assertNull(withText(root, "回收记录"));
        withText(root, "价格表").performClick();
        nextStarted(PriceTableActivity.class);
        withText(root, "关于我们").performClick();
        nextStarted(AboutActivity.class);

        MainTabHostActivity tabs = myTab(RECYCLER);
        View mine = tabs.getWindow().getDecorView();
        withText(mine, "扫码积分").performClick();
        // Without the camera permission, the first tap only asks for it. After granting, the
        // second tap starts the scanner in "recover" mode.
        assertEquals(Manifest.permission.CAMERA, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        withText(mine, "扫码积分").performClick();
        assertEquals("recover", nextStarted(CaptureActivity.class).getStringExtra("info_flage"));
        withText(mine, "回收记录").performClick();
        nextStarted(RecoverHistoryActivity.class);
    }

    /** U-J40: the price table comes with the first fix; closed, it leaves no listener on the app's location client. */
    @Test
    public void priceTableLetsGoOfTheFix() throws Exception {
        logIn(CITIZEN);
        // The app's location listeners are counted before the screen exists, so the count after
        // destroy must be the same.
        int listeners = locationListeners();
        ActivityController<PriceTableActivity> shown = Robolectric.buildActivity(PriceTableActivity.class).setup();
        WebView web = (WebView) shown.get().findViewById(R.id.price_table_webView);
        // The table only loads after a location fix, so the code waits for it before tearing the
        // screen down.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Going through pause, stop and destroy in order runs the teardown that should remove the
        // listener.
        shown.pause().stop().destroy();
        assertEquals(listeners, locationListeners());
    }

    /** U-J39: an ID or head photo that the camera app did not take is not offered for cropping. */
    @Test
    public void cancelledPhotoIsNotCropped() throws Exception {
        logIn(RECYCLER);
        CollectionInfoActivity collect = open(CollectionInfoActivity.class, null);
        for (int photo : new int[] {R.id.z_img_idcard, R.id.b_img_idcard, R.id.head_ll_img_u}) {
            collect.findViewById(photo).performClick();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机拍照").performClick();
            // Taking the next for-result start removes it, so the check below sees only starts
            // made after the cancel.
            ShadowActivity.IntentForResult camera = shadowOf(collect).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            answer(collect, camera.intent, Activity.RESULT_CANCELED, null);
            // No follow-up for-result start, such as a crop, may happen after a cancelled capture.
            assertNull(shadowOf(collect).getNextStartedActivityForResult());
        }
    }

    /** A cancelled camera starts no crop of a photo that was never taken. */
    @Test
    public void cancelledCameraStartsNoCrop() throws Exception {
        logIn(CITIZEN);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        info.findViewById(R.id.user_info_mans_list_profile_image).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机拍照").performClick();
        // The permission was granted beforehand, so the camera option starts an image-capture
        // intent instead of a permission request.
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        answer(info, camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivityForResult());
    }
}

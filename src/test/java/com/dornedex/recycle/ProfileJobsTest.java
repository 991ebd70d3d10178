package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.InviteFansActivity;
import com.dornedex.recycle.activity.JiFenActivity;
import com.dornedex.recycle.activity.NameActivity;
import com.dornedex.recycle.activity.UserInfoActivity;
import com.dornedex.recycle.activity.UserInfoZingActivity;
import com.dornedex.recycle.activity.UserPointNewActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.newmain.NewMainTabFragment;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.FileUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Profile, points card, QR codes, invite and the scanner of the user app, against the backend stand-in. */
public class ProfileJobsTest extends ServerTestBase {

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
    }

    /** Hands the camera's preview callback one landscape frame whose picture, turned upright, is a QR code of the text. */
    public static void scan(CaptureActivity capture, String text) throws Exception {
        SurfaceView surface = (SurfaceView) capture.findViewById(R.id.surfaceview);
        capture.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int row = 0; row < w; row++) {
            for (int col = 0; col < h; col++) {
                int x = col - (h - side) / 2, y = row - (w - side) / 2;
                boolean dark = x >= 0 && y >= 0 && x < side && y < side && qr.get(x, y);
                frame[row + (h - 1 - col) * w] = dark ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private Intent nextIntent() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void answer(Activity from, Intent request, int resultCode, Intent data) {
        shadowOf(from).receiveResult(request, resultCode, data);
    }

    @Test
    public void editProfile() throws Exception {
        logIn(CITIZEN);
        BackendServer.User me = server.userByPhone(CITIZEN);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        View root = info.getWindow().getDecorView();
        assertNotNull(withText(root, "李阿姨"));

        info.findViewById(R.id.user_lr3_name).performClick();
        Intent toName = nextStarted(NameActivity.class);
        NameActivity name = open(NameActivity.class, toName);
        ((EditText) name.findViewById(R.id.change_nickName_et)).setText("李小梅");
        name.findViewById(R.id.head_save_tv).performClick();
        answer(info, toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitFor(() -> "李小梅".equals(me.nickName));
        assertEquals("李小梅", UserInfoBean.getInstance().getNickName());

        info.findViewById(R.id.user_lr4_sex).performClick();
        AlertDialog sexDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sexDialog).clickOnItem(0);
        waitFor(() -> "M".equals(me.sex));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.user_info_mans_list_profile_image).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机相册").performClick();
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(info, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        java.nio.file.Files.copy(picture.toPath(), FileUtil.croppedFile.toPath());
        answer(info, crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> !me.imgPath.equals("/upload/head/default.png"));
        assertEquals(me.imgPath, UserInfoBean.getInstance().getImgPath());

        // 昵称为空：不提交
        answer(info, toName, 8, new Intent().putExtra("nickName", ""));
        assertEquals(info.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("李小梅", me.nickName);
    }
}

package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.baidu.location.LocationClient;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.RecoverNewYYActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.util.DateUtils;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;
import com.lorlebex.recovery.utils.record.SoundMeter;
import com.lorlebex.recovery.view.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The booking jobs of the user app (issue 11), through their screens, against the backend stand-in. */
public class BookingJobsTest extends ServerTestBase {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
    }

    /** Taps the home page's recycle-type cell with the name, as a user does on the first tab. */
    private void tapHomeType(String name) throws Exception {
        MainTabHostActivity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        View root = tabs.getWindow().getDecorView();
        waitFor(() -> withText(root, name) != null);
        View item = withText(root, name);
        while (!(item.getParent() instanceof GridView)) {
            item = (View) item.getParent();
        }
        GridView grid = (GridView) item.getParent();
        int position = grid.getPositionForView(item);
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
    }

    /** U-J13: categories, tomorrow 09:00 on, the located address, a voice note; the order is kept with its file. */
    @Test
    public void bookDoorToDoorPickUp() throws Exception {
        logIn(CITIZEN);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);

        LocationClient.address = "中国上海市黄浦区南京东路1号";
        tapHomeType("塑料");
        Intent start = nextStarted(RecoverNewYYActivity.class);
        RecoverNewYYActivity yy = Robolectric.buildActivity(RecoverNewYYActivity.class, start).setup().get();
        View root = yy.getWindow().getDecorView();
        waitFor(() -> withText(root, "金属") != null);
        assertTrue(((CheckBox) withText(root, "塑料")).isChecked());
        withText(root, "金属").performClick();
        EditText address = (EditText) yy.findViewById(R.id.yy_addr_editText);
        waitFor(() -> address.getText().toString().equals("上海市黄浦区南京东路1号"));

        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RangeSeekBar bar = (RangeSeekBar) yy.findViewById(R.id.my_rangeseek_bar);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        View right = bar.getChildAt(1);
        touch(right, MotionEvent.ACTION_DOWN, 0);
        touch(right, MotionEvent.ACTION_UP, -right.getLeft() + bar.getWidth() / 4);
        shadowOf(Looper.getMainLooper()).idle();

        View record = yy.findViewById(R.id.yy_recovery_recode_btn);
        touch(record, MotionEvent.ACTION_DOWN, 5);
        Field file = SoundMeter.class.getDeclaredField("file");
        file.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) file.get(SoundMeter.getInstance()))) {
            out.write("#!AMR\n voice".getBytes("UTF-8"));
        }
        Thread.sleep(2600);
        touch(record, MotionEvent.ACTION_UP, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, yy.findViewById(R.id.ll_play_v).getVisibility());

        yy.findViewById(R.id.yy_recovery_recodes).performClick();
        assertEquals("tel:4000-000-000", shadowOf(yy).getNextStartedActivity().getDataString());
        yy.findViewById(R.id.yy_recovery_sure).performClick();
        waitFor(() -> yy.isFinishing());
        assertEquals("预约成功，请等待回收员上门", ShadowToast.getTextOfLatestToast());
        BackendServer.Order order = server.orders.get(0);
        assertTrue(order.matTypeName, order.matTypeName.contains("塑料") && order.matTypeName.contains("金属"));
        assertTrue(order.apmTime, order.apmTime.startsWith(DateUtils.getTomorrow() + " 08:00-"));
        assertEquals("上海市黄浦区南京东路1号", order.address);
        assertEquals("/upload/record/" + order.id + ".amr", order.recordingPath);
        assertEquals("23.141442", order.latitude);
        assertTrue(BaseActivity.hasOrder);

    }

    /** U-J13 gates and checks: a guest is asked to log in, an open order blocks a new one; date and category are needed; the server refuses a lost session. */
    @Test
    public void bookingGatesAndChecks() throws Exception {
        UserInfoBean.clear();
        tapHomeType("塑料");
        assertEquals("no", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
        logIn(CITIZEN);
        BaseActivity.hasOrder = true;
        tapHomeType("塑料");
        assertEquals("hasOrder", nextStarted(DialogActivity.class).getStringExtra("msg_content"));
        BaseActivity.hasOrder = false;

        Intent start = new Intent(app, RecoverNewYYActivity.class).putExtra("userId", "");
        RecoverNewYYActivity yy = Robolectric.buildActivity(RecoverNewYYActivity.class, start).setup().get();
        View root = yy.getWindow().getDecorView();
        waitFor(() -> withText(root, "废纸") != null);
        View sure = yy.findViewById(R.id.yy_recovery_sure);
        sure.performClick();
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
        yy.findViewById(R.id.radioGroupButton_yy_tomorrow).performClick();
        sure.performClick();
        assertEquals(yy.getString(R.string.cat_ss_not_null), ShadowToast.getTextOfLatestToast());
        withText(root, "废纸").performClick();
        ((EditText) yy.findViewById(R.id.yy_addr_editText)).setText("南京东路1号");
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        server.userByPhone(CITIZEN).tokenId = "";
        sure.performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders.isEmpty());
        assertTrue(!yy.isFinishing());
    }
}

/*
 * The account tab: it shows the user's nickname and phone, refreshed on every onResume, and routes
 * taps on its menu rows to other screens. Rows for profile, orders, messages, invite and history
 * must first pass the login check, while price table, about and settings open directly. The scan
 * row asks for camera permission before launching the scanner. The scan and history rows are shown
 * only for users whose isRecover is true.
 */
package com.dornedex.recycle.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.activity.AboutActivity;
import com.dornedex.recycle.activity.InviteFansActivity;
import com.dornedex.recycle.activity.MessageActivity;
import com.dornedex.recycle.activity.PriceTableActivity;
import com.dornedex.recycle.activity.RecoverHistoryActivity;
import com.dornedex.recycle.activity.SettingsActivity;
import com.dornedex.recycle.activity.SoldHistoryActivity;
import com.dornedex.recycle.activity.UserInfoActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseFragment;
import com.lorlebex.recovery.zxing.CaptureActivity;

/**
 * 我的Tab：当前用户的昵称和手机号，个人资料、订单、消息、邀请好友、价格表、关于我们和设置的入口，未登录时提示登录；
 * 回收员另有扫码积分和回收记录
 *
 */
public class MyTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same request code tags both the camera permission request and the scanner launch.
     */
    private static final int REQUEST_CODE_SCAN = 23;

    private TextView nameText;
    private TextView phoneText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_tab;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        nameText = (TextView) findView(R.id.my_name_tv);
        phoneText = (TextView) findView(R.id.my_phone_tv);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findView(R.id.my_info_tv).setOnClickListener(this);
        findView(R.id.my_orders_tv).setOnClickListener(this);
        findView(R.id.my_messages_tv).setOnClickListener(this);
        findView(R.id.my_invite_tv).setOnClickListener(this);
        findView(R.id.my_settings_tv).setOnClickListener(this);
        findView(R.id.my_scan_tv).setOnClickListener(this);
        findView(R.id.my_history_tv).setOnClickListener(this);
        findView(R.id.my_price_tv).setOnClickListener(this);
        findView(R.id.my_about_tv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Shows the login prompt once when the view is created if no user id is set; the return
        // value is ignored.
        isLogin(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        nameText.setText(UserInfoBean.getInstance().getNickName());
        phoneText.setText(UserInfoBean.getInstance().getPhone());
        // This is rechecked on each resume, so the rows follow a change of user without recreating
        // the view.
        int collector = UserInfoBean.getInstance().isRecover() ? View.VISIBLE : View.GONE;
        findView(R.id.my_scan_tv).setVisibility(collector);
        findView(R.id.my_history_tv).setVisibility(collector);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.my_info_tv:
                screen = UserInfoActivity.class;
                break;
            case R.id.my_orders_tv:
                screen = SoldHistoryActivity.class;
                break;
            case R.id.my_messages_tv:
                screen = MessageActivity.class;
                break;
            case R.id.my_invite_tv:
                screen = InviteFansActivity.class;
                break;
            case R.id.my_history_tv:
                screen = RecoverHistoryActivity.class;
                break;
            case R.id.my_scan_tv:
                // Without camera permission, this tap only asks for it and returns; the scanner
                // opens on a later tap once permission is granted. This branch does not check
                // login.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_SCAN);
                } else {
                    CaptureActivity.launch(getActivity(), REQUEST_CODE_SCAN, "recover");
                }
                return;
            case R.id.my_price_tv:
                startActivity(new Intent(getActivity(), PriceTableActivity.class));
                return;
            case R.id.my_about_tv:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return;
            // Every id not listed above, which among the registered rows is only the settings row,
            // opens settings.
            default:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return;
        }
        // Only the cases that break reach this line. For example, tapping orders while logged out
        // shows the prompt and never opens SoldHistoryActivity.
        if (isLogin(this)) {
            startActivity(new Intent(getActivity(), screen));
        }
    }
}

package com.dornedex.recycle.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.activity.InviteFansActivity;
import com.dornedex.recycle.activity.MessageActivity;
import com.dornedex.recycle.activity.SettingsActivity;
import com.dornedex.recycle.activity.SoldHistoryActivity;
import com.dornedex.recycle.activity.UserInfoActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseFragment;

/**
 * 我的Tab：当前用户的昵称和手机号，个人资料、订单、消息、邀请好友和设置的入口，未登录时提示登录
 *
 */
public class MyTabFragment extends BaseFragment implements View.OnClickListener {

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
    }

    @Override
    protected void initData() {
        super.initData();
        isLogin(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        nameText.setText(UserInfoBean.getInstance().getNickName());
        phoneText.setText(UserInfoBean.getInstance().getPhone());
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
            default:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return;
        }
        if (isLogin(this)) {
            startActivity(new Intent(getActivity(), screen));
        }
    }
}

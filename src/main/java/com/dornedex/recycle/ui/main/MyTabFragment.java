package com.dornedex.recycle.ui.main;

import android.view.View;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseFragment;

/**
 * 我的Tab：当前用户的昵称和手机号，未登录时提示登录
 *
 */
public class MyTabFragment extends BaseFragment {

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
}

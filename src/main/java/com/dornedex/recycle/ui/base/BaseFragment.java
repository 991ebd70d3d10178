/*
 * A base fragment that inflates the layout from getLayoutId, then calls initView, setListener and
 * initData in that order. This order means views exist before listeners are attached and data is
 * loaded. It also offers a typed findView over the root view, binds the shared title bar, and
 * checks login by user id, opening a prompt screen when there is none.
 */
package com.dornedex.recycle.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.R;

/**
 * Fragment基类：布局由getLayoutId()给出，依次调用initView、setListener、initData
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;
	protected LayoutInflater mInflate;
	protected View mRootView;
	/** 标题栏 */
	protected View mHeadViewRoot;
	protected View mHeadContent_rl;
	protected View mHeadBottomLine_ll;
	protected ImageView mLeftComeBack_iv;
	protected TextView mMiddleTitle_tv;
	protected View mRightBtn_ll;
	protected ImageView mRightBtn_iv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mInflate = inflater;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(getLayoutId(), container, false);
		initView(mRootView);
		setListener();
		initData();
		return mRootView;
	}

	protected abstract int getLayoutId();

	protected void initView(View view) {
	}

	protected void setListener() {
	}

	protected void initData() {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment. This works only after onCreateView has set mRootView.
		return (T) mRootView.findViewById(id);
	}

	/** 初始化标题栏 */
	protected void initTitleView(View view, String title) {
		mHeadViewRoot = view.findViewById(R.id.head_view_root);
		mHeadContent_rl = view.findViewById(R.id.head_content_rl);
		mHeadBottomLine_ll = view.findViewById(R.id.head_bottom_line_ll);
		mLeftComeBack_iv = (ImageView) view.findViewById(R.id.head_come_back_iv);
		mMiddleTitle_tv = (TextView) view.findViewById(R.id.head_title_tv);
		mRightBtn_ll = view.findViewById(R.id.head_right_ll);
		mRightBtn_iv = (ImageView) view.findViewById(R.id.head_right_iv);
		mMiddleTitle_tv.setText(title);
	}

	public boolean isLogin(Fragment fragment) {
		if (!TextUtils.isEmpty(UserInfoBean.getInstance().getUserId())) {
			return true;
		} else {
			toLogin(fragment);
			return false;
		}
	}

	/**
	 * 没有登录弹框提示，确定后进入登录页
	 */
	private void toLogin(Fragment fragment) {
		String str = getResources().getString(R.string.not_login_str);
		// The fragment must be attached, since the intent is built from its activity.
		Intent intent = new Intent(fragment.getActivity(), DialogActivity.class);
		intent.putExtra("msg_content", "no");
		intent.putExtra("msg_title", str);
		fragment.startActivity(intent);
	}
}

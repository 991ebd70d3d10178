/*
 * Base for the app's fragments: it reports page start and end to analytics and sends the netAction
 * broadcast on each resume. It also provides isLogin, which opens DialogActivity with a login
 * prompt when no user id is stored. The protected strings are broadcast action names available to
 * subclasses.
 */
package com.lorlebex.recovery.ui.common;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.activity.DialogActivity;
import com.umeng.analytics.MobclickAgent;

/**
 *  基类
 * **/
public class BaseFragment extends Fragment{
	protected String myNotificationMessage = "com.lorlebex.message";
	protected String pNotification = "com.lorlebex.pchange";
	protected String btnChange = "com.lorlebex.change";
	protected String netAction = "com.lorlebex.recovery.receiver.connectionChangeReceiver";
	protected String yqOrderAction = "com.lorlebex.yq.order";
	protected String nqOrderAction = "com.lorlebex.nq.order";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(BaseFragment.class.getSimpleName());
		Intent intentNet = new Intent();
		intentNet.setAction(netAction);
		// The fragment is attached during onResume, so getActivity returns its host here.
		getActivity().sendBroadcast(intentNet);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(BaseFragment.class.getSimpleName());
	}
	/**
	 * 拖动状态变化时回调，子类按需重写；
	 * **/
	public void onDrag(int statu){
		
	}
	
	/**
	 * Returns true for a non-empty stored user id; otherwise it opens the prompt and returns
	 * false.
	 */
	public boolean isLogin(BaseFragment fragment) {
		if (!TextUtils.isEmpty(UserInfoBean.getInstance().getUserId())) {
			return true;
		} else {
			toLoginMain(fragment);
			return false;
		}
	}
	/**
	 * 没有登录跳到登录页面；
	 * **/
	private void toLoginMain(BaseFragment fragment) {
		String str = getResources().getString(R.string.not_login_str);
		Intent intent = new Intent(getActivity(), DialogActivity.class);
		intent.putExtra("msg_content", "no");
		intent.putExtra("msg_title", str);
		// The dialog screen receives "no" as its content and the not-logged-in text as its title;
		// the NEW_TASK flag is set on the intent before launch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
}

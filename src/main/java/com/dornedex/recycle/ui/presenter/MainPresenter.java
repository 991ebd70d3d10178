package com.dornedex.recycle.ui.presenter;

import com.loopj.android.http.RequestParams;

/**
 * 主页面数据请求
 *
 */
public interface MainPresenter {

	/**
	 * 弹框广告
	 */
	void loadPopupWindow(boolean showDialog, RequestParams params);

	/**
	 * 检查版本更新
	 */
	void checkUpdate(RequestParams params);
}

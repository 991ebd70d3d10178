package com.dornedex.recycle.ui.view;

import com.dornedex.recycle.bean.AppNewestBean;
import com.dornedex.recycle.bean.AppUpdateBean;
import com.dornedex.recycle.bean.PopupWindowBean;

/**
 * 主页面视图
 *
 */
public interface MainView {

	/**
	 * 版本更新信息，请求失败时为null
	 */
	void onUpdateInfo(AppUpdateBean updateBean);

	/**
	 * 弹框广告信息，请求失败时为null
	 */
	void onPopupInfo(PopupWindowBean bean);

	/**
	 * 最新版本信息（是否提示评价）
	 */
	void onNewestInfo(AppNewestBean newestBean);
}
